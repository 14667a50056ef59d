/*
 * Turns a local image file into an outgoing share message. buildMessage compresses the image to a
 * .jpg copy, caches the resulting bitmap under an md5-based key, and copies the md5, size and
 * extension onto the held ShareMessage. It then wraps that ShareMessage in a MessageChat chosen by
 * chat type. buildChatInformation turns that MessageChat into a ChatMessage2 through the
 * MessageManager factory that matches the chat type. setShareMessage and setImagePath must both be
 * called before buildMessage, which reads both fields.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

public class ImageFileMessageBuilder extends BaseMessage {


    /**
     * Filled in place by buildMessage with md5, size and extension, then attached to the built
     * MessageChat, so the caller's own object is the one that changes.
     */
    private ShareMessage shareMessage;

    private String imagePath;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        ChatMessage2 messageObj = null;
        // Type 6 gets the group factory and 2 the room factory; 7 and any other value go to the
        // contact factory.
        switch (getChatType()) {
            case 6:
                messageObj = MessageManager.createGroupChatInformation(senderId, localId, message);


                break;
            case 2:
                messageObj = MessageManager.createRoomChatInformation(senderId, localId, message);


                break;
            case 7:
                messageObj = MessageManager.createContactChatInformation(senderId, localId, message);

                break;
            default:
                messageObj = MessageManager.createContactChatInformation(senderId, localId, message);
                break;
        }
        LogUtil.I("ShareImageFileMessage", "MsgSender::OBJ2:" + messageObj.toString());
        return messageObj;
    }

    @Override
    public MessageChat buildMessage() {
        // The destination is the name FileUtil3 derives from the source path plus ".jpg", so the
        // compressed copy carries a .jpg suffix whatever the source format.
        String fileLocalPath = FileUtil3.buildFileName(imagePath) + ".jpg";
        // 拷贝到文件
        CompressResult compressResult = FileUtil2.compressImage(
                imagePath,
                fileLocalPath);
        // 拷贝成功
        if (compressResult != null && compressResult.bitmap != null
                && StringUtils2.isNotEmpty(compressResult.md5)) {
            // The key joins the md5 with a fixed suffix, for example md5 "ab12.png" gives
            // "ab12.png@4". Caching before the send lets the chat view show the image at once. If
            // compression yields no bitmap or md5, none of the share fields below are set, but the
            // message is still built.
            String cacheKey = compressResult.md5 + "@" + 4;
            // 生成bitmap 并缓存，立即显示
            ImageLoader2.getInstance().putBitmap(cacheKey, compressResult.bitmap);
            String md5 = "";
            String tag = "";
            // The md5 field may carry an extension after a dot. "ab12.png" splits into md5 "ab12"
            // and tag "png"; with more dots only the first two parts are kept. Without a dot the
            // whole string is the md5 and tag stays empty.
            if (compressResult.md5.contains(".")) {
                String[] parts = compressResult.md5.split("\\.");
                if (parts.length >= 1) {
                    md5 = parts[0];
                }
                if (parts.length >= 2) {
                    tag = parts[1];
                }
            } else {
                md5 = compressResult.md5;
            }
            // 保存当前md5 图片宽，高
            shareMessage.contentMd5 = md5;
            shareMessage.contentWidth = compressResult.image_width;// 图片宽
            shareMessage.contentHeight = compressResult.image_height;// 图片高
            shareMessage.appendExtras();
            shareMessage.thumbUrl = ""; // 预览图

            // An empty tag falls back to ".jpg", matching the suffix the compressed copy was
            // written with; otherwise the tag gets a leading dot, so "png" becomes ".png".
            shareMessage.imageExt = (tag == null || tag.length() == 0) ? ".jpg" : "."
                    + tag; // 扩展名

            LogUtil.I("ShareImageFileMessage", "MsgSender:combineMD5AndWH:"
                    + shareMessage.contentMd5 + " " + shareMessage.contentWidth + " "
                    + shareMessage.contentHeight);
        }
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        int chatType = getChatType();
        MessageChat messageChat;
        // Types 6 and 2 use createShareMessage and every other type uses the Alt factory; all
        // three branches pass the same fixed arguments.
        switch (chatType) {
            case 6:
                messageChat = MessageChat.createShareMessage(senderId, receiverId, shareMessage,
                        5, chatType,
                        0,
                        28);
                break;
            case 2:
                messageChat = MessageChat.createShareMessage(senderId, receiverId, shareMessage,
                        5, chatType,
                        0,
                        28);
                break;
            default:
                messageChat = MessageChat.createShareMessageAlt(senderId, receiverId, shareMessage,
                        5, chatType,
                        0,
                        28);
                break;
        }
        messageChat.setSendTypeExt(2);  //传输模式
        messageChat.setShareMessage(shareMessage);
        LogUtil.I("ShareImageFileMessage", "MsgSender::OBJ1:" + messageChat.toString());
        return messageChat;
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;

    }

    public void setImagePath(String filePath) {
        this.imagePath = filePath;
    }
}
