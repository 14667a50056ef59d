/*
 * Builds a card MessageChat around a VideoEntity and converts it into a ChatMessage2 by chat type.
 * When fileShareMode is 1, buildChatInformation also derives an FShareFile from the created
 * ChatMessage2, which getFileShare then returns. getFileShare therefore only returns a value
 * produced by buildChatInformation when that method ran in mode 1.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.logic.MessageManager;

public class VideoMessageBuilder extends BaseMessage {
    private VideoEntity videoEntity;

    /**
     * Defaults to 0, so no FShareFile is produced unless setFileShareMode(1) is called before
     * buildChatInformation.
     */
    private int fileShareMode = 0;

    private FShareFile fileShare;

    /**
     * The target is the opposite user's id for a single chat and the group id otherwise. The file
     * id, name, size and md5 come from the message's video entity, and targetType copies msgType.
     */
    private FShareFile toFileShare(ChatMessage2 shareMessage) {
        FShareFile fileShareTransfor = new FShareFile();
        long tgrid = 0;
        if (shareMessage.isSingleChat()) {
            tgrid = shareMessage.oppositeUid;
        } else {
            tgrid = shareMessage.groupId;
        }
        fileShareTransfor.targetId = tgrid;
        fileShareTransfor.fileId = shareMessage.getVideoEntity().fid;
        fileShareTransfor.targetType = shareMessage.msgType;
        fileShareTransfor.fileName = shareMessage.getVideoEntity().getFileName();
        fileShareTransfor.fileSize = shareMessage.getVideoEntity().videoSize;
        fileShareTransfor.fileHash = shareMessage.getVideoEntity().videoMD5;
        fileShareTransfor.fileHash = shareMessage.getVideoEntity().videoMD5;

        return fileShareTransfor;
    }

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        ChatMessage2 messageObj = null;
        switch (getChatType()) {
            case 7:
                messageObj = MessageManager.createContactChatInformation(senderId, localId, message);
                break;
            case 6:
                messageObj = MessageManager.createGroupChatInformation(senderId, localId, message);
                break;
            case 2:
                messageObj = MessageManager.createRoomChatInformation(senderId, localId, message);
                break;
            default:
                messageObj = MessageManager.createContactChatInformation(senderId, localId, message);
                break;
        }
        // 分享模式下同时生成文件分享信息
        if (fileShareMode == 1) {
            // Any other mode leaves fileShare untouched, so it keeps whatever an earlier build
            // stored.
            fileShare = toFileShare(messageObj);
        }
        return messageObj;
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    public void setFileShareMode(int fileShareMode) {
        this.fileShareMode = fileShareMode;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        // Types 2 and 6 use createCardMessage and every other type uses the Alt form. Unlike the
        // text builders, the type is never replaced by 1.
        if (chatType == 2) {
            return MessageChat.createCardMessage(senderId, receiverId, videoEntity, 5,
                    chatType, 0);
        } else if (chatType == 6) {
            return MessageChat.createCardMessage(senderId, receiverId, videoEntity, 5,
                    chatType,  0);
        } else if (chatType == 7) {
            return MessageChat.createCardMessageAlt(senderId, receiverId, videoEntity, 5,
                    chatType, 0);
        } else {
            return MessageChat.createCardMessageAlt(senderId, receiverId, videoEntity, 5,
                    chatType, 0);
        }
    }

    public FShareFile getFileShare() {
        return fileShare;
    }

    public int getFileShareMode() {
        return fileShareMode;
    }
}
