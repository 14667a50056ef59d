/*
 * Callbacks for a multi-photo or video send, each given the same SendMediaData, plus getters for a
 * chat type and a chat id.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.TransactionEventListener;

/**
 * 发送多图和视频回调函数
 */
public interface SendMediaCallback extends TransactionEventListener {
    void onPrepare(SendMediaData data);

    void onSend(SendMediaData data);

    void onSuccess(SendMediaData data);

    void onFailure(SendMediaData data);

    void onCancel(SendMediaData data);

    int getChatType();

    long getChatId();
}
