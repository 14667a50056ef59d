/*
 * Builds an image message whose text is the description and whose attached file is imagePath, then
 * records the image's pixel size on it. The decoded bitmap is cached under a key tied to the new
 * message's ids, so later lookups for that exact message find it. buildChatInformation converts
 * the result into a ChatMessage2 by chat type.
 */
package com.baidu.hi.common.message;

import android.graphics.Bitmap;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.MediaPathUtil;

public class ImagePreviewMessageBuilder extends BaseMessage {
    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * 描述
     */
    private String description;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat messageChat, long localId) {
        long senderId = getSenderId();
        // Type 2 goes to the room factory and 6 to the group factory; 7 and anything else go to
        // the contact factory.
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

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public MessageChat buildMessage() {
        MessageChat messageObj;
        int chatType = getChatType();
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        // Types 2 and 6 use the Alt factory. Type 7 passes its own value, while any other type is
        // sent as 1 instead of the builder's value.
        switch (chatType) {
            case 2:
                messageObj = MessageChat.createTextMessageWithFileAlt(senderId, receiverId, description,
                        4, chatType, 0,
                        30, 6, imagePath);
                break;
            case 6:
                messageObj = MessageChat.createTextMessageWithFileAlt(senderId, receiverId, description,
                        4, chatType, 0,
                        30, 6, imagePath);
                break;
            case 7:
                messageObj = MessageChat.createTextMessageWithFile(senderId, receiverId, description,
                        4, chatType, 0,
                        30, 6, imagePath);
                break;
            default:
                messageObj = MessageChat.createTextMessageWithFile(senderId, receiverId, description,
                        4, 1, 0,
                        30, 6, imagePath);
                break;
        }
        //缓存中大图的key与具体的message绑定
        String detailCacheKey = ImageLoader2.buildCacheKey(imagePath, 6, receiverId,
                messageObj.getBaseMessageId(), messageObj.getMessageId(), messageObj.getSubId(), messageObj.getCutCount());
        // The key is built from the path and the message's base id, id, sub id and cut count, so
        // it can only be computed after the MessageChat exists. On a cache hit, decoding is
        // skipped.
        Bitmap bitmap = ImageLoader2.getInstance().getBitmap(detailCacheKey);
        // On a miss, the local copy of the path is decoded and stored under the same key for the
        // next lookup.
        if (bitmap == null) {
            bitmap = BitmapUtil.decodeBitmap(MediaPathUtil.getLocalPath(imagePath), 1);
            ImageLoader2.getInstance().putBitmap(detailCacheKey, bitmap);
        }
        // Width and height are set only when a bitmap with positive dimensions is present;
        // otherwise the message keeps whatever size the factory gave it.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            messageObj.setImageWidth(bitmap.getWidth());
            messageObj.setImageHeight(bitmap.getHeight());
        }
        return messageObj;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
