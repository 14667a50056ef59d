/*
 * File message built either from a local path to upload or from an already-uploaded FShareFile to
 * forward. buildMessage chooses between the two by fileInfo. When fileInfo is set, buildSentFile
 * copies it into a finished, forwarded record. Otherwise buildUploadFile reads the name, type and
 * length from filePath and marks the record as processing. Either record is wrapped in a
 * file-share MessageChat, and buildChatInformation creates the conversation entry that matches the
 * chat type.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.FileUtil3;

/**
 * 文件消息（语音消息/普通文件）.
 */
public class BosFileMessage extends BaseMessage {
    /**
     * BOS文件路径.
     */
    private String filePath;
    /**
     * Copied only into the forwarded records that buildSentFile builds.
     */
    private int fromType;

    /**
     * 固定文件信息.
     */
    private FShareFile fileInfo;
    /**
     * When forwarding, this replaces the size copied from fileInfo, so it must be set before
     * buildMessage. If it is never set, the forwarded record carries size 0. Uploads ignore it.
     */
    private long fileSize;

    public BosFileMessage() {
    }

    /**
     * 组装一个上传用的FShareFile对象
     *
     * @param localFilePath 本地文件路径
     * @return 需要上传的文件信息
     */
    private FShareFile buildUploadFile(final String localFilePath) {
        // The name, extension and length are read from the local path when buildMessage runs, not
        // when setFilePath is called.
        final int chatType = getChatType();
        final long receiverId = getReceiverId();
        final FShareFile fShareFile = new FShareFile();
        fShareFile.filePath = localFilePath;
        fShareFile.fileName = FileUtil3.getFileName(localFilePath);
        final String fileSuffix = FileUtil3.getExtension(localFilePath);
        fShareFile.fileType = FileTypeHelper.getFileType(fileSuffix);
        fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        fShareFile.fileSize = FileUtil3.getFileLength(localFilePath);
        fShareFile.fileStatus = FILE_STATUS.PROCESSING;
        fShareFile.targetId = receiverId;
        fShareFile.targetType = chatType;
        fShareFile.uploaderUid = AccountManager.getInstance().getUid();
        fShareFile.uploadBaiduId = AccountManager.getInstance().getAccountName();
        return fShareFile;
    }

    /**
     * 组装一个已发送用的FShareFile对象
     *
     * @param originFile 文件信息
     * @return 已经发送的文件信息
     */
    private FShareFile buildSentFile(final FShareFile originFile) {
        final int chatType = getChatType();
        final long receiverId = getReceiverId();
        final FShareFile shareFile = new FShareFile();
        // Only the id and name are reused from the original. The file type is recomputed from the
        // name's extension, and forward is set to 1.
        shareFile.fileId = originFile.fileId;
        shareFile.fileName = originFile.fileName;
        final String fileSuffix = FileUtil3.getExtension(originFile.fileName);
        shareFile.fileType = FileTypeHelper.getFileType(fileSuffix);
        shareFile.forward = 1;
        shareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        shareFile.fileSize = originFile.fileSize;
        shareFile.fromType = fromType;
        // This overwrites the size taken from originFile two lines above, so the fileSize field
        // always wins.
        shareFile.fileSize = fileSize;
        shareFile.fileStatus = FILE_STATUS.FINISHED;
        shareFile.targetId = receiverId;
        shareFile.targetType = chatType;
        shareFile.uploaderUid = AccountManager.getInstance().getUid();
        shareFile.uploadBaiduId = AccountManager.getInstance().getAccountName();
        return shareFile;
    }

    public void setFileSize(long fSize) {
        this.fileSize = fSize;
    }

    @Override
    public ChatMessage2 buildChatInformation(final MessageChat mc, final long localId) {
        ChatMessage2 chatMessage2 = null;
        final long selfId = getSenderId();
        // Chat types 2 and 6 get group and topic conversation entries. Every other type falls to
        // the single-chat builder.
        switch (getChatType()) {
            case 2:
                chatMessage2 = MessageManager.createGroupChatInformation(selfId, localId, mc);
                break;
            case 6:
                chatMessage2 = MessageManager.createTopicChatInformation(selfId, localId, mc);
                break;
            default:
                chatMessage2 = MessageManager.createSingleChatInformation(selfId, localId, mc);
                break;
        }
        // Copies the entry's display name onto its conversation. This throws NullPointerException
        // if the chosen builder returned null.
        chatMessage2.getConversation().setDisplayName(chatMessage2.getDisplayName());
        return chatMessage2;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFileInfo(FShareFile info) {
        this.fileInfo = info;
    }

    @Override
    public MessageChat buildMessage() {
        final int chatType = getChatType();
        final long selfId = getSenderId();
        final long receiverId = getReceiverId();

        MessageChat messageChat = null;
        // fileInfo takes priority: when both fileInfo and filePath are set, filePath is ignored.
        final FShareFile shareFile = (fileInfo != null) ? buildSentFile(fileInfo) : buildUploadFile(filePath);
        // Types 2 and 6 use createFileShareMessage and all other types use the Alt variant. The
        // remaining arguments are the same in every branch.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createFileShareMessage(selfId, receiverId, shareFile, 5, chatType, 0, 38);
                break;
            case 6:
                messageChat = MessageChat.createFileShareMessage(selfId, receiverId, shareFile, 5, chatType, 0, 38);
                break;
            default:
                messageChat = MessageChat.createFileShareMessageAlt(selfId, receiverId, shareFile, 5, chatType, 0, 38);
                break;
        }
        return messageChat;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFilePath(String pPath) {
        this.filePath = pPath;
    }

    public void setFromType(int pType) {
        this.fromType = pType;
    }

    @Override
    public String toString() {
        return "[BOSFileMsg] " + filePath;
    }
}
