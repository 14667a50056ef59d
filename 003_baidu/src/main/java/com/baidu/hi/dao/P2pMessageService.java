/*
 * Builds file-share messages and stores them. buildFile fills an FShareFile from the file_list row
 * of fid, a MessageChat factory wraps it, and stored turns the insert's row id into the message
 * id. saveFileMessage does this for one-to-one chats in the MessageDao table, and the group and
 * topic managers use the static builders with their own tables.
 */
package com.baidu.hi.dao;

import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FShareFile;

/**
 * 单聊文件消息的存储：为文件列表中的文件生成一条文件消息并存入单聊消息表。
 */
public class P2pMessageService {
    private static volatile P2pMessageService instance;

    public static P2pMessageService getInstance() {
        if (instance == null) {
            synchronized (P2pMessageService.class) {
                if (instance == null) {
                    instance = new P2pMessageService();
                }
            }
        }
        return instance;
    }

    /**
     * Saves a file message for fid in the chat with fromId.
     *
     * @param fromUid   发送者uid
     * @param fromId    会话对方id
     * @param fromType  会话类型
     * @param forwardId 转发id
     * @param fid       文件id
     * @param isCloud   是否是云文件
     * @param fileType  FILE_TYPE 的 code
     * @param msgType   消息类型
     * @return the stored message, or null when it could not be stored
     */
    public MessageChat saveFileMessage(long fromUid, long fromId, int fromType, long forwardId, String fid,
                                       boolean isCloud, int fileType, int msgType) {
        // The boolean isCloud becomes the file's category, 1 for cloud and 0 otherwise. fromType
        // is passed as the file's target type.
        FShareFile file = buildFile(fid, fromType, fromId, fileType, isCloud ? 1 : 0);
        MessageChat message = MessageChat.createFileShareMessageAlt(fromUid, fromId, file, 4, msgType, fromType, 38);
        return stored(message, MessageDao.getInstance().insertEntity(message));
    }

    /**
     * A group or topic file message for fid in chat fromId, not yet stored; stime, when set, is the
     * message's server time.
     */
    static MessageChat buildChatFileMessage(long fromUid, long fromId, int fromType, String fid, long stime,
                                            int isCloud, int msgType) {
        // Here msgType, not fromType, is the file's target type. fileType is fixed at 0, so
        // FILE_TYPE.parse(0) decides the type, and isCloud passes through unchanged as the
        // category.
        FShareFile file = buildFile(fid, msgType, fromId, 0, isCloud);
        MessageChat message = MessageChat.createFileShareMessage(fromUid, fromId, file, 4, msgType, fromType, 38);
        // A stime of 0 or below leaves the server time text as the factory set it; an stime of
        // 1500 gives the text "1500".
        if (stime > 0) {
            message.setServerTimeText(String.valueOf(stime));
        }
        return message;
    }

    /**
     * @return the message with its row id, or null when the insert failed (rowId below 0)
     */
    static MessageChat stored(MessageChat message, long rowId) {
        // For example, an insertEntity result of -1 gives null, while row id 17 returns the same
        // message with msgId 17.
        if (rowId < 0) {
            return null;
        }
        message.setMsgId(rowId);
        return message;
    }

    /**
     * The file as the file list knows it: name, size, digests and local path come from its
     * file_list row when there is one.
     */
    static FShareFile buildFile(String fid, int targetType, long targetId, int fileType, int category) {
        FShareFile file = new FShareFile();
        file.fileId = fid;
        file.targetType = targetType;
        file.targetId = targetId;
        file.category = category;
        file.fileType = FILE_TYPE.parse(fileType);
        // These defaults describe a file not on the device: download load type and NOT_EXISTED
        // status. A matching file_list row overrides the status below.
        file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        file.fileStatus = FILE_STATUS.NOT_EXISTED;
        // When FileListDBUtil.getInstance() is null, or no row matches fid, the file keeps only
        // the values set above and has no name, size, digests or path.
        FileDataBean row = FileListDBUtil.getInstance() == null ? null : FileListDBUtil.getInstance().getByFid(fid);
        if (row != null) {
            file.fileName = row.getName();
            file.fileSize = row.getSize();
            file.fileHash = row.getMd5();
            file.fileExtra = row.getBmd5();
            file.filePath = row.getPath();
            file.fileStatus = FILE_STATUS.parse(row.getStatus());
        }
        return file;
    }
}
