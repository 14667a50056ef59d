package com.baidu.hi.common.message;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareTodoEntity;
import com.baidu.hi.logic.MessageManager;

public class TodoShareMessageBuilder extends BaseMessage {
    /**
     * 待办
     */
    private ShareTodoEntity todo;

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

    public void setTodo(ShareTodoEntity todo) {
        this.todo = todo;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        // Types 2 and 6 share the Alt factory. Type 7 keeps its own value, and any other type is
        // passed to the plain factory as 1.
        if (chatType == 2) {
            return MessageChat.createShareTodoMessageAlt(senderId, receiverId, 4, chatType,
                    0, todo);
        } else if (chatType == 6) {
            return MessageChat.createShareTodoMessageAlt(senderId, receiverId, 4, chatType,
                    0, todo);
        } else if (chatType == 7) {
            return MessageChat.createShareTodoMessage(senderId, receiverId, 4, chatType,
                    0, todo);
        } else {
            return MessageChat.createShareTodoMessage(senderId, receiverId, 4, 1,
                    0, todo);
        }
    }
}
