/*
 * An immutable record of one call-log line for a chat. Every field is final and set once through
 * create, which only forwards to the private constructor. Identity, content and type fields are
 * kept together, so one object says both where the entry goes and what it shows.
 */
package com.baidu.hi.entity;

/**
 * 通话记录消息：通话开始、结束、拒绝等状态写进聊天里的一条记录
 */
public class CallLogEntity {

    /**
     * Chat the entry goes to: 1 one-to-one, 2 group, 6 topic.
     */
    public final int chatType;

    /**
     * The user the entry is about.
     */
    public final long uid;

    /**
     * The chat the entry is shown in: the peer for a one-to-one chat, else the group or topic.
     */
    public final long ownerId;

    public final long sessionId;

    public final long baseMsgId;

    /**
     * The code the text is built from, such as "33" or "21-05:30"; may be null.
     */
    public final String votContent;

    /**
     * content and convertContent are stored as given; the class derives neither of them from
     * votContent.
     */
    public final String content;

    public final String convertContent;

    /**
     * 7 for a one-to-one call, 8 for a conference.
     */
    public final int msgType;

    public final int threadType;

    public final int votContentType;

    public final boolean votShow;

    /**
     * Arguments are assigned by position without checks. The parameter order differs from the
     * field declaration order, so callers must follow the signature, not the field list.
     */
    private CallLogEntity(long uid, long ownerId, long sessionId, long baseMsgId, String votContent,
                          String content, String convertContent, int chatType, int msgType,
                          int threadType, int votContentType, boolean votShow) {
        this.uid = uid;
        this.ownerId = ownerId;
        this.sessionId = sessionId;
        this.baseMsgId = baseMsgId;
        this.votContent = votContent;
        this.content = content;
        this.convertContent = convertContent;
        this.chatType = chatType;
        this.msgType = msgType;
        this.threadType = threadType;
        this.votContentType = votContentType;
        this.votShow = votShow;
    }

    /**
     * A static factory that mirrors the constructor exactly; null strings are accepted as they
     * are.
     */
    public static CallLogEntity create(long uid, long ownerId, long sessionId, long baseMsgId,
                                       String votContent, String content, String convertContent,
                                       int chatType, int msgType, int threadType, int votContentType,
                                       boolean votShow) {
        return new CallLogEntity(uid, ownerId, sessionId, baseMsgId, votContent, content, convertContent,
                chatType, msgType, threadType, votContentType, votShow);
    }
}
