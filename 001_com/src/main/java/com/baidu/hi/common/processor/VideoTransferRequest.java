/*
 * Hands the message holder's chat information and the listener stored by setCallback to
 * FShareLogic.uploadFile each time the request is executed.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fshare.FShareLogic;

/**
 * 视频上传请求: the video of a message is uploaded as a shared file. The processor's callback must
 * be an FShareProgressListener.
 */
public class VideoTransferRequest extends TransferRequest {

    private FShareProgressListener listener;

    public VideoTransferRequest(final BaseMessage chatHolder) {
        super(chatHolder);
    }

    @Override
    public void setCallback(final Object callback) {
        // A callback of any other type throws ClassCastException here, and if execute runs before
        // this call, uploadFile is given a null listener.
        listener = (FShareProgressListener) callback;
    }

    @Override
    public void execute() {
        FShareLogic.getInstance().uploadFile(getChatHolder().getChatInformation(), listener);
    }
}
