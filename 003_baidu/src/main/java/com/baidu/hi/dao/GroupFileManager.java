/*
 * Builds a group file message with P2pMessageService.buildChatFileMessage and inserts it through
 * GroupMessageDBUtil. It then passes the row id to P2pMessageService.stored, which sets it as the
 * message id or yields null when the insert failed.
 */
package com.baidu.hi.dao;

import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.entity.MessageChat;

/**
 * 群文件消息的存储：为群文件生成一条文件消息并存入群消息表。
 */
public class GroupFileManager {
    private static volatile GroupFileManager instance;

    public static GroupFileManager getInstance() {
        if (instance == null) {
            synchronized (GroupFileManager.class) {
                if (instance == null) {
                    instance = new GroupFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves a file message for fid in group fromId; stime, when set, is the message's server time.
     *
     * @return the stored message, or null when it could not be stored
     */
    public MessageChat saveFileMessage(long fromUid, long fromId, int fromType, long forwardId, String fid,
                                       long stime, int isCloud, int msgType) {
        MessageChat message = P2pMessageService.buildChatFileMessage(fromUid, fromId, fromType, fid, stime,
                isCloud, msgType);
        // The insert has to run first so that stored can judge its row id. A negative id means
        // nothing was saved, and the caller gets null.
        return P2pMessageService.stored(message, GroupMessageDBUtil.getInstance().insertEntity(message));
    }
}
