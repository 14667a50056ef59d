/*
 * Callback through which a transaction reports an image message's send start and end, its
 * thumbnail upload by key, and upload progress codes by key.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.transaction.TransactionCallback;

interface ImageUploadCallback extends TransactionCallback {
    void onSendStart(BaseMessage message);

    void onSendEnd(BaseMessage message);

    void uploadImageThumbnail(BaseMessage message, String key);

    void uploadImageProgress(int code, String key);
}
