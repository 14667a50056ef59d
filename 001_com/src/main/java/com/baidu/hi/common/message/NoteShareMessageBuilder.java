/*
 * Builds a note-share MessageChat around a ShareNoteEntity and converts it into a ChatMessage2,
 * choosing factories by chat type; setNote must be called before buildMessage.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareNoteEntity;
import com.baidu.hi.logic.MessageManager;

public class NoteShareMessageBuilder extends BaseMessage {
    /**
     * Passed unchanged into the note-share factory, so whatever the caller set is what the message
     * carries.
     */
    private ShareNoteEntity note;
    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        // Type 2 uses the room factory and 6 the group factory; 7 and any other type use the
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

    public void setNote(ShareNoteEntity note) {
        this.note = note;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        // Types 2 and 6 share the Alt factory. Type 7 keeps its value, while any other type is
        // passed to the plain factory as 1.
        if (chatType == 2) {
            return MessageChat.createShareNoteMessageAlt(senderId, receiverId, 4, chatType,
                    0, note);
        } else if (chatType == 6) {
            return MessageChat.createShareNoteMessageAlt(senderId, receiverId, 4, chatType,
                    0, note);
        } else if (chatType == 7) {
            return MessageChat.createShareNoteMessage(senderId, receiverId, 4, chatType,
                    0, note);
        } else {
            return MessageChat.createShareNoteMessage(senderId, receiverId, 4, 1,
                    0, note);
        }
    }
}
