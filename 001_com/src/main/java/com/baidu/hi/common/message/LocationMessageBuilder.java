/*
 * Wraps a LocationEntity in a location MessageChat and converts it into a ChatMessage2, choosing
 * the factories by chat type; setLocation must run before buildMessage.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;

public class LocationMessageBuilder extends BaseMessage {
    /**
     * 地理位置信息
     */
    private LocationEntity location;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        // Type 2 uses the room factory and 6 the group factory; 7 and every other value go to the
        // contact factory.
        switch (getChatType()) {
            case 2:
                return MessageManager.createRoomChatInformation(senderId, localId, message);
            case 6:
                 return MessageManager.createGroupChatInformation(senderId, localId, message);
            case 7:
                return MessageManager.createContactChatInformation(senderId, localId, message);
            default:
                 return MessageManager.createContactChatInformation(senderId, localId, message);
        }
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiver = getReceiverId();
        // Types 2 and 6 use the Alt factory. Type 7 passes its own value, and any other type is
        // sent as 1.
        if (chatType == 2) {
            return MessageChat.createLocationMessageAlt(senderId, receiver, 4, chatType, 0, location);
        } else if (chatType == 6) {
            return MessageChat.createLocationMessageAlt(senderId, receiver, 4, chatType, 0, location);
        } else if (chatType == 7) {
            return MessageChat.createLocationMessage(senderId, receiver, 4, chatType, 0, location);
        } else {
            return MessageChat.createLocationMessage(senderId, receiver, 4, 1, 0, location);
        }
    }
}
