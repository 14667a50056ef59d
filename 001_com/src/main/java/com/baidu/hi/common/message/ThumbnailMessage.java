/*
 * Message shown as a thumbnail, with a description and a media type. buildMessage builds a
 * text-with-file MessageChat much like ShareMessage, but with different constants and the
 * mediaType. It then measures the thumbnail bitmap to set the image size, decoding it from disk
 * into the image cache when it is not cached yet.
 */
package com.baidu.hi.common.message;

import android.graphics.Bitmap;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.MediaPathUtil;

/**
 * 缩略模式的消息.
 */
public class ThumbnailMessage extends BaseMessage {
    /**
     * 缩略图片消息类型
     */
    private int mediaType;
    private String description;
    private String thumbPath;

    @Override
    public ChatMessage2 buildChatInformation(final MessageChat mc, final long localId) {
        ChatMessage2 chatMessage2 = null;
        final long selfId = getSenderId();
        // Types 2 and 6 get group and topic entries; type 7 and all other types get a single-chat
        // entry.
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

    public void setMediaType(int pType) {
        this.mediaType = pType;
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
        // Types 2 and 6 use the Alt builder. Type 7 and all others use the plain builder, and
        // types other than 2, 6 and 7 become type 1.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createTextMessageWithFileAlt(selfId, receiverId, description, 5, 2, 0, 30, mediaType, thumbPath);
                break;
            case 6:
                messageChat = MessageChat.createTextMessageWithFileAlt(selfId, receiverId, description, 5, 6, 0, 30, mediaType, thumbPath);
                break;
            case 7:
                messageChat = MessageChat.createTextMessageWithFile(selfId, receiverId, description, 5, 7, 0, 30, mediaType, thumbPath);
                break;
            default:
                messageChat = MessageChat.createTextMessageWithFile(selfId, receiverId, description, 5, 1, 0, 30, mediaType, thumbPath);
                break;
        }
        // The cache key combines thumbPath with the ids of the message just built, so it can only
        // be formed after the switch.
        String thumbNailLayerId = ImageLoader2.buildLayerKey(thumbPath, 6, receiverId, messageChat.getBaseMessageId(),
                messageChat.getMessageId(), messageChat.getSubId(), messageChat.getCutCount());
        Bitmap bitmap = ImageLoader2.getInstance().getBitmap(thumbNailLayerId);
        if (bitmap == null) {
            // On a cache miss the bitmap is decoded from the full media path and handed to
            // putBitmap, even when decoding returns null.
            bitmap = BitmapUtil.decodeFile(MediaPathUtil.getFullPath(thumbPath), 1);
            ImageLoader2.getInstance().putBitmap(thumbNailLayerId, bitmap);
        }
        // Width and height are set only for a bitmap with positive sides; otherwise the message
        // keeps the sizes its builder gave it.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            messageChat.setImageWidth(bitmap.getWidth());
            messageChat.setImageHeight(bitmap.getHeight());
        }
        return messageChat;
    }

    public void setDescription(String pDeseriptioin) {
        this.description = pDeseriptioin;
    }
}
