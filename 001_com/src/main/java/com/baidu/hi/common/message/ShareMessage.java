/*
 * Share message made of a description and a thumbnail path. buildMessage wraps them in a
 * text-with-file MessageChat, and buildChatInformation creates the conversation entry for the chat
 * type.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;

/**
 * 分享消息.
 */
public class ShareMessage extends BaseMessage {
    /**
     * 消息描述.
     */
    private String description;
    /**
     * 消息所带的缩略图.
     */
    private String thumbPath;

    @Override
    public ChatMessage2 buildChatInformation(final MessageChat mc, final long localId) {
        ChatMessage2 chatMessage2 = null;
        final long selfId = getSenderId();
        // Type 7 goes to the single-chat builder, as does every type other than 2 and 6.
        switch (getChatType()) {
            case 2:
                chatMessage2 = MessageManager.createGroupChatInformation(selfId, localId, mc);
                break;
            case 6:
                chatMessage2 = MessageManager.createTopicChatInformation(selfId, localId, mc);
                break;
            case 7:
            default:
                chatMessage2 = MessageManager.createSingleChatInformation(selfId, localId, mc);
                break;
        }
        return chatMessage2;
    }

    public void setThumbPath(String pThumbPath) {
        this.thumbPath = pThumbPath;
    }

    @Override
    public MessageChat buildMessage() {
        final int chatType = getChatType();
        final long selfId = getSenderId();
        final long receiverId = getReceiverId();
        MessageChat messageChat = null;
        // Types 2 and 6 use the Alt builder, while type 7 and all other types use the plain one.
        // Types other than 2, 6 and 7 are sent as type 1. The description and thumbPath are passed
        // as they stand, null if never set.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createTextMessageWithFileAlt(selfId, receiverId, description, 4, 2, 0, 18, 0, thumbPath);
                break;
            case 6:
                messageChat = MessageChat.createTextMessageWithFileAlt(selfId, receiverId, description, 4, 6, 0, 18, 0, thumbPath);
                break;
            case 7:
                messageChat = MessageChat.createTextMessageWithFile(selfId, receiverId, description, 4, 7, 0, 18, 0, thumbPath);
                break;
            default:
                messageChat = MessageChat.createTextMessageWithFile(selfId, receiverId, description, 4, 1, 0, 18, 0, thumbPath);
                break;
        }
        return messageChat;
    }

    public void setDescription(String pDeseriptioin) {
        this.description = pDeseriptioin;
    }
}
