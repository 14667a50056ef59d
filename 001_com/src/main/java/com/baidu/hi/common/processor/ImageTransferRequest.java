/*
 * Uploads the image of a message, either the original (fullImage) or the image shown in the chat.
 * The processor passes its callback in with setCallback, and execute starts the ImageLoader
 * upload, which reports to that listener.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.utils.MediaPathUtil;

/**
 * 图片上传请求: uploads the image of a message, either the original (full image) or the image
 * shown in the chat. The processor's callback must be an ImageUploadListener.
 */
public class ImageTransferRequest extends TransferRequest {

    private final boolean fullImage;
    private ImageUploadListener listener;

    /**
     * The image shown in the chat is uploaded by default, not the original.
     */
    public ImageTransferRequest(final BaseMessage chatHolder) {
        this(chatHolder, false);
    }

    public ImageTransferRequest(final BaseMessage chatHolder, final boolean fullImage) {
        super(chatHolder);
        this.fullImage = fullImage;
    }

    public boolean isFullImage() {
        return fullImage;
    }

    @Override
    public void setCallback(final Object callback) {
        // Any callback that is not an ImageUploadListener throws ClassCastException here.
        listener = (ImageUploadListener) callback;
    }

    @Override
    public void execute() {
        ChatMessage2 chatInfo = getChatHolder().getChatInformation();
        if (fullImage) {
            // The original is read from its path as stored; the chat image is resolved from the
            // local file name by MediaPathUtil.
            ImageLoader.getInstance().uploadFullImage(chatInfo.getOriginPath(), chatInfo, listener, true);
        } else {
            ImageLoader.getInstance().uploadImage(MediaPathUtil.getImageFile(chatInfo.getLocalFileName()),
                    chatInfo, listener, true);
        }
    }
}
