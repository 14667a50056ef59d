/*
 * Upload request bound at construction to one file path and chat message, with its type fixed to
 * UPLOAD so that load takes the upload branch.
 */
package com.baidu.hi.file.relayimage.request;

import com.baidu.hi.entity.ChatMessage2;

public class RelayImageUploadRequest extends BaseRelayImageRequest {

    public RelayImageUploadRequest(final String filePath, final ChatMessage2 chatInformation) {
        this.setSource(filePath, chatInformation);
        this.setRequestType(RELAY_IMAGE_REQUEST_TYPE.UPLOAD);
    }

    @Override
    public String getRequestName() {
        return "RelayImageUploadImageRequest";
    }
}
