/*
 * Works like the group case but stores into TopicMessageDBUtil. The shared builder makes the
 * message, the topic table stores it, and stored attaches the row id or returns null.
 */
package com.baidu.hi.dao;

import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.MessageChat;

/**
 * 话题（多人会话）文件消息的存储：为话题文件生成一条文件消息并存入话题消息表。
 */
public class TopicFileManager {
    private static volatile TopicFileManager instance;

    public static TopicFileManager getInstance() {
        if (instance == null) {
            synchronized (TopicFileManager.class) {
                if (instance == null) {
                    instance = new TopicFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves a file message for fid in topic fromId; stime, when set, is the message's server time.
     *
     * @return the stored message, or null when it could not be stored
     */
    public MessageChat saveFileMessage(long fromUid, long fromId, int fromType, long forwardId, String fid,
                                       long stime, int isCloud, int msgType) {
        MessageChat message = P2pMessageService.buildChatFileMessage(fromUid, fromId, fromType, fid, stime,
                isCloud, msgType);
        // The message id is set only after a successful insert, so a returned message always
        // carries its topic-table row id.
        return P2pMessageService.stored(message, TopicMessageDBUtil.getInstance().insertEntity(message));
    }
}
