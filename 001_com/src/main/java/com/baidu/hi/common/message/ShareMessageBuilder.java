/*
 * Wraps a ready ShareMessage in a MessageChat with fixed arguments and converts it into a
 * ChatMessage2 by chat type. Unlike the image-file builder, it passes the ShareMessage to the
 * factory without changing it. getChatPage and finishChatPage give access to a held ChatPage.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.common.chat.page.ChatPage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.MessageManager;

public class ShareMessageBuilder extends BaseMessage {

    private ShareMessage shareMessage;

    private ChatPage chatPage;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        // Type 6 uses the group factory and 2 the room factory; every other type, including 7,
        // uses the contact factory.
        switch (getChatType()) {
            case 6:
                return MessageManager.createGroupChatInformation(senderId, localId, message);
            case 2:
                return MessageManager.createRoomChatInformation(senderId, localId, message);
            default:
                return MessageManager.createContactChatInformation(senderId, localId, message);
        }
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        MessageChat messageChat;
        // Types 6 and 2 share createShareMessage. Every other type takes the Alt factory and
        // passes its own type value unchanged.
        switch (chatType) {
            case 6:
            case 2:
                messageChat = MessageChat.createShareMessage(senderId, receiverId, shareMessage, 4,
                        chatType, 0, 14);
                break;
            default:
                messageChat = MessageChat.createShareMessageAlt(senderId, receiverId, shareMessage,
                        4,
                        chatType, 0, 14);
                break;
        }
        return messageChat;
    }

    public ChatPage getChatPage() {
        return chatPage;
    }


    public void finishChatPage() {
        chatPage.finish();
    }
}
