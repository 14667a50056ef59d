/*
 * Turns the rows of ConversationDBUtil into ChatSession objects for the share screens.
 * getConversation looks up one chat, querySessions walks the whole recent list and filters it by
 * type, and both use toSession for the mapping. The singleton keeps no data of its own, so every
 * call reads ConversationDBUtil again.
 */
package com.baidu.hi.dao;

import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations read as share targets: each row of ConversationDBUtil becomes a
 * ChatSession with the chat's type (1 friend, 2 group, 6 topic, 7 public account), the id of the
 * friend, group or account, its name and its newest message's text.
 */
public class ConversationDao {

    private static volatile ConversationDao instance;

    public static ConversationDao getInstance() {
        if (instance == null) {
            synchronized (ConversationDao.class) {
                if (instance == null) {
                    instance = new ConversationDao();
                }
            }
        }
        return instance;
    }

    /**
     * The conversation with the friend, group, topic or account, null when there is none.
     */
    public ChatSession getConversation(long targetId, int type) {
        Conversation conversation = ConversationDBUtil.getInstance().findConversation(targetId, type);
        return conversation == null ? null : toSession(conversation);
    }

    /**
     * The recent conversations, in the recent list's order: friends and public accounts always,
     * groups and topics when asked for. selectType is left to the lists' own filters.
     */
    public List<ChatSession> querySessions(int selectType, boolean includeGroups, boolean includeTopics) {
        List<ChatSession> sessions = new ArrayList<>();
        List<Conversation> conversations = ConversationDBUtil.getInstance().getConversations();
        // A null list from the store counts as no conversations, so callers always get a list,
        // never null.
        if (conversations == null) {
            return sessions;
        }
        for (Conversation conversation : conversations) {
            int type = conversation.getType();
            // Groups (2) and topics (6) are skipped unless asked for, and the next check drops any
            // other type besides 1, 2, 6 and 7. For example, with includeGroups false, types 1, 2,
            // 3 and 7 yield sessions for 1 and 7 only.
            if ((type == 2 && !includeGroups) || (type == 6 && !includeTopics)) {
                continue;
            }
            if (type == 1 || type == 2 || type == 6 || type == 7) {
                sessions.add(toSession(conversation));
            }
        }
        return sessions;
    }

    static ChatSession toSession(Conversation conversation) {
        ChatSession session = new ChatSession();
        int type = conversation.getType();
        session.setType(type);
        // Groups and topics are addressed by gid and group name, while friends and public accounts
        // use the opposite uid and display name. Name and displayName always get the same value.
        boolean isGroupLike = type == 2 || type == 6;
        session.setTargetId(isGroupLike ? conversation.getGid() : conversation.getOppositeUid());
        String name = isGroupLike ? conversation.getGroupName() : conversation.getOppositeDisplayName();
        session.setName(name);
        session.setDisplayName(name);
        session.setMsgBody(conversation.getMsgBody());
        return session;
    }
}
