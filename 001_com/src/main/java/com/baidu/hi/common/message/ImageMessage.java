/*
 * Picture message whose thumbnail is settled in two stages. buildMessage either uses an md5
 * already set as the file name, or, when needCompress is set, hashes and compresses the source
 * image first. In that case it caches the thumbnail bitmap and records the image size and md5
 * before it builds the MessageChat. finishCompress later takes the final CompressResult and
 * renames the thumbnail and tiny thumbnail files to the new md5. It then updates the stored row in
 * the table for the chat type, and rewrites the in-memory MessageChat, the ChatMessage2 and the
 * bitmap cache key to match. finishCompress reads both getMessageChat and getChatInformation, so
 * both must be set before it runs.
 */
package com.baidu.hi.common.message;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.util.FileIoUtils;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageFileInfo;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * 图片消息.
 */
public class ImageMessage extends BaseMessage {
    /**
     * 原始图片路径(图片的原路径或者sd卡路径).
     */
    private String srcPath;
    /**
     * 原图的md5.
     */
    private String fullImageMd5;
    /**
     * Meaningful only when isFullImage is set. buildMessage fills it from the source file size,
     * and finishCompress from the xlarge result.
     */
    private long fullImageSize;

    /**
     * md5可直接从文件中取，消息生成后缩略图会被重命名为md5。
     */
    private String md5;
    /**
     * File name under THUMB_DIR and TINY_THUMB_DIR, and the prefix of the bitmap cache key.
     * finishCompress replaces it with md5.
     */
    private String thumbName;
    private int imageHeight;
    private int imageWidth;
    /**
     * 是否需要压缩与md5操作
     */
    private boolean needCompress;
    /**
     * 同时发送原图.
     */
    private boolean isFullImage;

    /**
     * Returns false in three cases: the thumbnail exists under neither the old nor the md5 name,
     * the rename fails, or the database update fails. In each of these cases the MessageChat and
     * ChatMessage2 are left untouched. md5 and the full-image fields have already been overwritten
     * by then, and a rename may already have happened.
     */
    public boolean finishCompress(final CompressResult pResult) {
        this.md5 = pResult.md5;
        if (isFullImage) {
            this.fullImageMd5 = pResult.xlargeMd5;
            this.fullImageSize = pResult.xlargeSize;
        }
        boolean done = true;
        // The do/while(false) lets each failure break straight to the single return.
        do {
            String src = Constant.THUMB_DIR + thumbName;
            String dst = Constant.THUMB_DIR + md5;
            File srcFile = new File(src);
            // A missing old-name file is accepted when a file with the md5 name already exists, as
            // after an earlier successful rename.
            if (!srcFile.exists()) {
                srcFile =  new File(dst);
                if (!srcFile.exists()) {
                    LogUtil.e("ImageMessage", "MsgSender::thumb img missing. " + src);
                    done = false;
                    break;
                }
            } else {
                // The names are compared ignoring case. Names that differ only in case count as
                // already renamed, so nothing is moved.
                if (!src.equalsIgnoreCase(dst)) {
                    if (!FileIoUtils.moveFile(src, dst, true)) {
                        LogUtil.e("ImageMessage", "MsgSender::thumb img rename fail. " + src + "|" + dst);
                        done = false;
                        break;
                    }
                    final String tinySrc = Constant.TINY_THUMB_DIR + thumbName;
                    final String tinyDst = Constant.TINY_THUMB_DIR + md5;
                    final File tiny = new File(tinySrc);
                    // A missing tiny thumbnail or a failed tiny rename is only logged; the result
                    // stays true.
                    if (!tiny.exists() || !FileIoUtils.moveFile(tinySrc, tinyDst, true)) {
                        LogUtil.e("ImageMessage", "MsgSender::tiny img is not existed or is renamed fail. ");
                    }
                }
            }

            //更新消息体
            MessageChat msgChat = getMessageChat();
            // Throws NullPointerException if no MessageChat has been set.
            msgChat.setLocalPath(md5);
            msgChat.appendImageSize();

            final int chatType = getChatType();
            final long id = msgChat.getMsgId();
            // The row is keyed by the MessageChat's id and updated in the group, topic or
            // single-chat table, for chat type 2, 6 or any other type.
            final ContentValues cv = new ContentValues();
            cv.put("msg_body", md5);
            cv.put("raw_msg", md5);
            cv.put("thumbnail_url", msgChat.getLocalFileName());
            cv.put("xlarge_url", fullImageMd5);
            cv.put("xlarge_size", fullImageSize);
            switch (chatType) {
                case 2:
                    done = GroupMessageDBUtil.getInstance().updateById(id, cv);
                    break;
                case 6:
                    done = TopicMessageDBUtil.getInstance().updateById(id, cv);
                    break;
                default:
                    done = MessageDao.getInstance().updateById(id, cv);
                    break;
            }
            if (!done) {
                LogUtil.e("ImageMessage", "MsgSender::after compress lager img, update DB fail.");
                break;
            }
            // The in-memory objects change only after the database write succeeds.
            msgChat.setMsgBody(md5);
            msgChat.setEncodedBody(md5);
            if (isFullImage) {
                msgChat.setRemoteUrl(fullImageMd5);
                msgChat.setSequence(fullImageSize);
            }
            setMessageChat(msgChat);

            //更新会话体
            ChatMessage2 chatMessage2 = getChatInformation();
            chatMessage2.setMsgBody(md5);
            chatMessage2.setEncodedBody(md5);
            chatMessage2.setLocalPath(md5);
            if (isFullImage) {
                chatMessage2.setRemoteUrl(fullImageMd5);
                chatMessage2.setSequence(fullImageSize);
            }
            setChatInformation(chatMessage2);

            //修改缓存层
            final String oldThumbName = thumbName + "@" + 4;
            final Bitmap bitmap = ImageLoader2.getInstance().getBitmap(oldThumbName);
            final String newThumbName = md5 + "@" + 4;
            ImageLoader2.getInstance().putBitmap(newThumbName, bitmap);
            // thumbName is updated last, so the old name is still available for the cache lookup
            // above.
            thumbName = md5;

            LogUtil.I("ImageMessage", "MsgSender::OBJ3:" + chatMessage2.toString());
        } while (false);
        return done;
    }

    public void setFullImageSize(long fullImageSize) {
        this.fullImageSize = fullImageSize;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setFullImage(boolean pIsFullImage) {
        this.isFullImage = pIsFullImage;
    }

    @Override
    public ChatMessage2 buildChatInformation(final MessageChat mc, final long localId) {
        ChatMessage2 chatMessage2 = null;
        final long selfId = getSenderId();
        switch (getChatType()) {
            case 2:
                chatMessage2 = MessageManager.createGroupChatInformation(selfId, localId, mc);
                break;
            case 6:
                chatMessage2 = MessageManager.createTopicChatInformation(selfId, localId, mc);
                break;
            default:
                chatMessage2 = MessageManager.createSingleChatInformation(selfId, localId, mc);
                break;
        }
        LogUtil.I("ImageMessage", "MsgSender::OBJ2:" + chatMessage2.toString());
        return chatMessage2;
    }

    public void setImageWidth(int pWidth) {
        this.imageWidth = pWidth;
    }

    public void setImageHeight(int pHeight) {
        this.imageHeight = pHeight;
    }

    public void setFullImageMd5(String pFullImgMd5) {
        this.fullImageMd5 = pFullImgMd5;
    }

    public void setSrcPath(String pSrcPath) {
        this.srcPath = pSrcPath;
    }

    public void setThumbName(String pThumbName) {
        this.thumbName = pThumbName;
    }

    public void setMd5(String pMd5) {
        this.md5 = pMd5;
    }

    @Override
    public MessageChat buildMessage() {
        // Returns null when needCompress is set and hashing or compression fails. Without
        // needCompress the file name is the md5 field, which must already have been set through
        // setMd5.
        String fileName = md5;
        do {
            //无需压缩时直接使用已有的md5创建消息
            if (!needCompress) {
                break;
            }
            final ImageFileInfo srcFileInfo = FileUtil3.getFileInfo(srcPath);
            if (srcFileInfo == null || srcFileInfo.md5 == null || srcFileInfo.md5.length() == 0) {
                LogUtil.e("ImageMessage", "MsgSender::make src file md5 fail. " + srcPath);
                return null;
            }
            final String fileType = FileUtil3.getExtension(srcPath);
            // For example, md5 abc and a path ending in .jpg give abc.jpg. That name is passed to
            // compressImage, but the message is built with the thumbnail md5 instead.
            fileName = srcFileInfo.md5 + "." + fileType;
            final long fileSize = srcFileInfo.size;
            LogUtil.I("ImageMessage", "MsgSender::src file path: " + srcPath);
            LogUtil.I("ImageMessage", "MsgSender::src file name: " + fileName);
            LogUtil.I("ImageMessage", "MsgSender::src file size: " + fileSize);

            CompressResult compressResult = FileUtil2.compressImage(srcPath, fileName);
            if (compressResult == null) {
                LogUtil.e("ImageMessage", "MsgSender::compress thumb result is null. " + srcPath);
                return null;
            }
            // Only result 1 counts as success, and a null bitmap or an empty md5 also fails.
            if (compressResult.result != 1) {
                LogUtil.e("ImageMessage", "MsgSender::compress thumb fail: " + compressResult.result + "|" + srcPath);
                return null;
            }
            if (compressResult.bitmap == null || TextUtils.isEmpty(compressResult.md5)) {
                LogUtil.e("ImageMessage", "MsgSender::compress thumb md5/bitmap missing. " + compressResult.md5 + "|" + srcPath);
                return null;
            }
            LogUtil.d("ImageMessage", "MsgSender::compress thumb file name: " + compressResult.md5);
            final String thumbnailLayerId = compressResult.md5 + "@" + 4;
            // Caches the thumbnail under its md5 plus @4, the key that finishCompress later moves
            // from.
            ImageLoader2.getInstance().putBitmap(thumbnailLayerId, compressResult.bitmap);
            this.imageHeight = compressResult.image_height;
            this.imageWidth = compressResult.image_width;
            if (isFullImage) {
                // With a full image, fullImageMd5 here is the thumbnail md5 and the size is the
                // source file size. finishCompress replaces both with the xlarge values.
                this.fullImageMd5 = compressResult.md5;
                this.fullImageSize = fileSize;
            }
            this.thumbName = compressResult.md5;
            fileName = thumbName;
        } while (false);
        final int chatType = getChatType();
        final long selfId = getSenderId();
        final long receiverId = getReceiverId();
        MessageChat messageChat = null;
        // Chat types 2, 6 and 7 are passed through unchanged; any other type is built as type 1.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createPictureMessage(selfId, receiverId, 5, 2, 0, fileName, 2);
                break;
            case 6:
                messageChat = MessageChat.createPictureMessage(selfId, receiverId, 5, 6, 0, fileName, 2);
                break;
            case 7:
                messageChat = MessageChat.createPictureMessage(selfId, receiverId, 5, 7, 0, fileName, 2);
                break;
            default:
                messageChat = MessageChat.createPictureMessage(selfId, receiverId, 5, 1, 0, fileName, 2);
                break;
        }
        messageChat.setImageHeight(this.imageHeight);
        messageChat.setImageWidth(this.imageWidth);
        messageChat.appendImageSize();
        // Without a full image, the remote URL and sequence carry whatever fullImageMd5 and
        // fullImageSize hold, which is null and 0 unless their setters were called.
        messageChat.setRemoteUrl(fullImageMd5);
        messageChat.setSequence(fullImageSize);
        // The encoded body holds the source path until finishCompress replaces it with md5.
        messageChat.setEncodedBody(srcPath);
        LogUtil.I("ImageMessage", "MsgSender::OBJ1:" + messageChat.toString());
        return messageChat;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public boolean isFullImage() {
        return isFullImage;
    }

    public long getFullImageSize() {
        return fullImageSize;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getThumbName() {
        return thumbName;
    }
}
