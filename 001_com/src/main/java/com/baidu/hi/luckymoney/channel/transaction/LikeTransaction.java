/*
 * Finishes a like for an order by sending one FinishRequest through FinishLikeProcessor, with no
 * retry loop. A success code goes to onChannelResult and any other code to onChannelError, each
 * with the request id captured at construction. The response code is returned in either case.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelResultCallback;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.FinishLikeProcessor;
import com.baidu.hi.luckymoney.channel.request.FinishRequest;
import com.baidu.hi.luckymoney.channel.response.FinishLikeResponse;
import com.baidu.hi.utils.LogUtil;

public class LikeTransaction extends AbstractChannelTransaction {
    /**
     * The same string as LikeOpenTransaction's TAG, so tags of the two classes are told apart only
     * by the appended timestamp.
     */
    private static final String TAG = "LuckyMoneyLikeTransaction";

    private final String orderId;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final ChannelResultCallback callback;

    private final long timestamp;

    private final int hashCode;

    public LikeTransaction(String orderId, LmChannelType channelType, String bduss, Context context,
                           ChannelResultCallback callback) {
        this.orderId = orderId;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Taken once so that getRequestId gives both the result callback and the error callback
        // the same id.
        this.hashCode = this.hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        FinishRequest finishRequest = new FinishRequest(orderId, channelType, bduss, context);
        FinishLikeProcessor processor = new FinishLikeProcessor(finishRequest);
        FinishLikeResponse finishResponse = (FinishLikeResponse) processor.execute();
        // The request is logged after execute has returned, so the request and response lines
        // appear together in the log.
        LogUtil.lm(TAG, finishRequest.toString());
        LogUtil.lm(TAG, finishResponse.toString());
        // With a null callback neither branch notifies anyone, and the code is only returned.
        if (finishResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            if (callback != null) {
                callback.onChannelResult(getRequestId(), finishResponse.getCode());
            }
        } else {
            if (callback != null) {
                callback.onChannelError(getRequestId(), finishResponse.getCode(), finishResponse.getErrorMsg());
            }
        }
        return finishResponse.getCode();
    }

    @Override
    protected ChannelErrorCallback getCallback() {
        return callback;
    }

    @Override
    public String getTag() {
        return TAG + timestamp;
    }

    @Override
    protected boolean checkParameters() {
        // Only the order id, channel type, credentials and context are checked; a null callback
        // passes.
        return !TextUtils.isEmpty(orderId) && channelType != null
                && !TextUtils.isEmpty(bduss) && context != null;
    }

    @Override
    protected int getRequestId() {
        return hashCode;
    }
}
