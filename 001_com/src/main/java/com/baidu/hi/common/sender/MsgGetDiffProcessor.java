/*
 * Sends one MsgGetDiffRequest with retries from a background task and turns the outcome into a
 * MsgGetDiffResponse; it is also the listener that receives the server's diff response and stores
 * it as the result.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.common.request.RetryRequest;

/**
 * 消息补发的请求队列.
 */

public class MsgGetDiffProcessor extends RetryRequest implements MsgGetDiffListener{
    /**
     * Copied from the request's command in buildResult; getSeq returns 0 before that.
     */
    private int seq;
    private final MsgGetDiffRequest request;

    /**
     * DiffRetryPolicy becomes the transfer configuration that sendWithRetry uses.
     */
    MsgGetDiffProcessor(MsgGetDiffRequest getDiffRequest) {
        this.request = getDiffRequest;
        //默认3s重试策略
        setTransferConfig(new DiffRetryPolicy());

    }

    @Override
    public void onDiffResponse(MessagesGetDiffResponse data) {
        //收到消息后,添加到队列中
        MsgGetDiffResponse getMsgMsg = new MsgGetDiffResponse();
        getMsgMsg.setResponse(data);
        setResult(getMsgMsg);
    }

    @Override
    public String getFileKey() {
        return "MsgGetDiffProcessor";
    }

    @Override
    protected Object doInBackground() {
        return buildResult();
    }

    /**
     * On success the holder stored by onDiffResponse is reused, so this path needs that callback
     * to have set the result; on failure a fresh holder carries code -1000.
     */
    protected MsgGetDiffResponse buildResult() {
        seq = request.getCommand().seq;
        if (sendWithRetry(request)) {
            MsgGetDiffResponse holder = (MsgGetDiffResponse) getResult();
            holder.setResponseCode(200);
            holder.markLoaded();
            return holder;
        } else {
            MsgGetDiffResponse holder = new MsgGetDiffResponse();
            holder.setResponseCode(-1000);
            return holder;
        }
    }

    @Override
    public int getSeq() {
        return seq;
    }
}
