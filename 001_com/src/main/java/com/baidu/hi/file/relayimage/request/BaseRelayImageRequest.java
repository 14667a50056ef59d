/*
 * Base relay image request that stores a type, a listener and an upload source, then on load
 * dispatches to the image loader. DOWNLOAD requests the image for imageKey and forwards it to
 * onImage. UPLOAD sends the full image and forwards the resulting chat message or error to the
 * listener. Subclasses fix the source and type in their constructors before load is called.
 */
package com.baidu.hi.file.relayimage.request;

import android.text.TextUtils;

import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;

/**
 * 飞鹰图片请求抽象基类.
 */
public abstract class BaseRelayImageRequest implements RelayRequest {

    private RELAY_IMAGE_REQUEST_TYPE requestType;
    /**
     * Package-visible and attached through setListener before load; the callbacks read this field
     * when they fire, not when load ran, so a replacement made in between receives them.
     */
    RelayRequestListener listener;
    private String filePath;
    private ChatMessage2 chatInformation;
    private ImageRequest imageKey;

    BaseRelayImageRequest() {

    }

    /**
     * set request types.
     *
     * @param requestType the request type, see {@link RELAY_IMAGE_REQUEST_TYPE}
     */
    public void setRequestType(final RELAY_IMAGE_REQUEST_TYPE requestType) {
        this.requestType = requestType;
    }

    /**
     * set listener to listen request result.
     */
    public void setListener(final RelayRequestListener listener) {
        this.listener = listener;
    }

    /**
     * set request source.
     *
     * @param filePath the file patch to upload.
     * @param chatInformation the information to create chat.
     */
    public void setSource(final String filePath, final ChatMessage2 chatInformation) {
        this.filePath = filePath;
        this.chatInformation = chatInformation;
    }

    @Override
    public void load() {
        // With no type set, load does nothing and no callback will fire; UNKNOWN is likewise not
        // handled by the switch.
        if (this.requestType == null)
            return;

        switch (requestType) {
            case DOWNLOAD:
                if (imageKey != null) {
                    ImageResponseListener o = new ImageResponseListener() {
                        @Override
                        public void onImageResponse(ImageResult imageResult) {
                            BaseRelayImageRequest.this.listener.onImage(imageResult);
                        }
                    };

                    ImageLoader.getInstance().requestImage(imageKey, o);
                }
                break;
            case UPLOAD:
                // A missing path or chat message ends load without notifying the listener.
                if (TextUtils.isEmpty(filePath) || chatInformation == null) {
                    return;
                }

                // Each listener call is null-checked, so an upload started without a listener just
                // drops its callbacks.
                ImageUploadListener fileUploadListener = new ImageUploadListener() {
                    @Override
                    public void onUploadError(final int error, final String errorMsg) {
                        if (BaseRelayImageRequest.this.listener != null)
                            BaseRelayImageRequest.this.listener.onError(error, errorMsg);
                    }

                    @Override
                    public void onUploadMessage(final ChatMessage2 chatMessage) {
                        if (BaseRelayImageRequest.this.listener != null)
                            BaseRelayImageRequest.this.listener.onChatInformation(chatMessage);
                    }
                };
                ImageLoader.getInstance().uploadFullImage(filePath, chatInformation, fileUploadListener, true);
                break;
        }
    }
}
