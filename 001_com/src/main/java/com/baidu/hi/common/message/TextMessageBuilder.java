/*
 * Builds a plain text MessageChat from a formatted message string and converts it into a
 * ChatMessage2 by chat type. A VerifyResponse can be stored and read back through the overridden
 * base-class accessors, so it travels with the builder. The receipt setting picks the status code,
 * and the receipt and message flags are forwarded for every type except 7.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.StringUtil;

public class TextMessageBuilder extends BaseMessage {
    /**
     * 消息内容
     */
    private String message;
    /**
     * 验证消息
     */
    private VerifyResponse verifyResponse;

    @Override
    public void setVerifyResponse(VerifyResponse response) {
        this.verifyResponse = response;
    }

    @Override
    public ChatMessage2 buildChatInformation(MessageChat messageChat, long localId) {
        long senderId = getSenderId();
        switch (getChatType()) {
            case 2:
                return MessageManager.createRoomChatInformation(senderId, localId, messageChat);
            case 6:
                return MessageManager.createGroupChatInformation(senderId, localId, messageChat);
            case 7:
                return MessageManager.createContactChatInformation(senderId, localId, messageChat);
            default:
                return MessageManager.createContactChatInformation(senderId, localId, messageChat);
        }
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        // Receipt messages use 55 and all others 2; the type 7 branch ignores this value and
        // always passes 2.
        int sendStatus = isReceipt() ? 55 : 2;
        MessageChat messageChat;
        // Type 2 uses createTextMessageFull, 6 its Alt form, and 7 the short createTextMessage
        // without flags. Any other type uses createTextMessageWithExtraAlt with the type replaced
        // by 1, and each branch formats the content first.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createTextMessageFull(senderId, receiverId, StringUtil.formatContent(message),
                    4, chatType, 0, sendStatus, 0,
                    getReceiptFlag(), getMsgFlag());
                break;
            case 6:
                messageChat = MessageChat.createTextMessageFullAlt(senderId, receiverId, StringUtil.formatContent(message),
                    4, chatType, 0, sendStatus, 0,
                    getReceiptFlag(), getMsgFlag());
                break;
            case 7:
                messageChat = MessageChat.createTextMessage(senderId, receiverId, StringUtil.formatContent(message),
                    4, chatType, 0, 2);
                break;
            default:
                messageChat = MessageChat.createTextMessageWithExtraAlt(senderId, receiverId, StringUtil.formatContent(message),
                    4, 1, 0, sendStatus,
                    getReceiptFlag(), getMsgFlag());
                break;
        }
        // Auto-send is only ever switched on here, so with the flag off the factory's default is
        // kept.
        if (isAutoSend()) {
            messageChat.setAutoSend(true);
        }
        return messageChat;
    }

    @Override
    public VerifyResponse getVerifyResponse() {
        return verifyResponse;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
