/*
 * Builds a share-article MessageChat for a contact card held as ShareInfo and converts it into a
 * ChatMessage2 by chat type. For friend cards, the contact's name is looked up by the card's long
 * parameter and passed along with a default title taken from app resources.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.share.ContentType;

public class VCardMessageBuilder extends BaseMessage {
    private ShareInfo vCard;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        // Type 2 uses the room factory and 6 the group factory; any other type uses the contact
        // factory.
        switch (getChatType()) {
            case 2:
                return MessageManager.createRoomChatInformation(senderId, localId, message);
            case 6:
                return MessageManager.createGroupChatInformation(senderId, localId, message);
            default:
                return MessageManager.createContactChatInformation(senderId, localId, message);
        }
    }

    public void setVCard(ShareInfo vCard) {
        this.vCard = vCard;
    }

    @Override
    public MessageChat buildMessage() {
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        String name = null;
        // The name stays null for other content types or when no friend matches the id, and the
        // factory then receives null.
        if (vCard.getContentType() == ContentType.VCARDFRIEND) {
            Contact contact = FriendManager.getInstance().getFriend(vCard.getParamAsLong());
            if (contact != null ) {
                name = contact.getName();
            }
        }
        String defaultTitle = HiApplication.context.getString(R.string.vcard_op);
        // Unlike most builders here, the chat type is passed unchanged for every value.
        return MessageChat.createShareArticleMessage(senderId, receiverId, vCard,
                4, chatType, 0,
                28, name, defaultTitle);
    }
}
