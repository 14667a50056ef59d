/*
 * Runs an image upload as a background file task: doInBackground calls uploadImage, which attaches
 * a listener to the request and hands it to the inherited retrying sendRequest. The listener
 * stores the chat message from the upload and calls setResult(true). uploadImage then wraps that
 * message in a RelayImageUploadResult, or returns null when the request is null or sendRequest
 * reports failure.
 */
package com.baidu.hi.file.relayimage.processor;

import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.relayimage.result.RelayImageUploadResult;
import com.baidu.hi.file.relayimage.request.RelayImageUploadRequest;
import com.baidu.hi.file.relayimage.request.RelayRequestListener;
import com.baidu.hi.utils.LogUtil;

/**
 * 该类用于封装上传图片相关的操作
 */
public class RelayImageUploadProcessor extends RelayRequestSender {

    private final RelayImageUploadRequest request;
    /**
     * Written from the listener callback and read after sendRequest returns true, so it holds the
     * message from the latest chat-message callback.
     */
    ChatMessage2 chatInformation;

    public RelayImageUploadProcessor(RelayImageUploadRequest request) {
        this.request = request;
    }

    protected RelayImageUploadResult uploadImage() {
        RelayImageUploadResult result = null;

        if (request != null) {
            request.setListener(new RelayRequestListener() {
                @Override
                public void onChatInformation(ChatMessage2 chatInformation) {
                    RelayImageUploadProcessor.this.chatInformation = chatInformation;
                    RelayImageUploadProcessor.this.setResult(true);
                }

                @Override
                public void onImage(ImageResult image) {
                    // Do nothing.
                }

                // Errors are ignored here, so a failed upload records no result through this
                // listener.
                @Override
                public void onError(int error, String filePath) {
                    // Do nothing.
                }
            });
            if (!sendRequest(request)) {
                LogUtil.E(getFileKey(), "Upload image failed.");
                return null;
            }
            LogUtil.I(getFileKey(), "Upload image success.");
            result = new RelayImageUploadResult(chatInformation);
        }
        return result;
    }

    @Override
    public String getFileKey() {
        return "RelayImageUploadImageProcessor";
    }

    @Override
    protected Object doInBackground() {
        return uploadImage();
    }
}
