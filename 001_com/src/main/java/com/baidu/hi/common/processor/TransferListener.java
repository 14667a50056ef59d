/*
 * The callbacks that a transfer of any kind reports through to the send flow, including upload
 * flags, progress, results and per-element completion. VideoTransferProcessor, for one, sets the
 * message's sent status and then calls onSuccess whatever the result.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.bean.response.VerifyResponse;

/**
 * 消息发送流程的回调：文件、图片、待办、视频的传输以及消息本身的发送都通过它通知发送事务.
 * The statuses are the send statuses of the chat message (0 failed, 1 sent, 6 upload failed, ...).
 */
public interface TransferListener {

    /** An image upload ended; isSuccess is true for the original image of a full-image send. */
    void onUploadFlag(BaseMessage message, boolean isSuccess);

    /** The video of the message finished uploading; its sent status tells how. */
    void onSuccess(BaseMessage message);

    /**
     * Called when the send of the message fails.
     */
    void onFailure(BaseMessage message);

    /** One element of the send (a file, a video) finished, whatever its outcome. */
    void onElementFinish(BaseMessage message);

    void onUploadResult(BaseMessage message, VerifyResponse verifyResponse, int status);

    void onProgressStart(BaseMessage message, int status);

    void onProgressUpdate(BaseMessage message, int status);

    /** Whether the send this listener runs has been cancelled. */
    boolean isSendCancelled();

    void uploadImageProgress(int progress, String thumbnail);
}
