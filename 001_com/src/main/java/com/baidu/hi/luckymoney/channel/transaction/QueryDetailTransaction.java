/*
 * Fetches order detail by sending one QueryDetailRequest through QueryDetailProcessor, with no
 * retries. On success, onUpdate receives the money, status, detail, like extension, more-items
 * flag, like status and open-item list. Any other code goes to onChannelError, and the response
 * code is returned in both cases.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyUpdateCallback;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.QueryDetailProcessor;
import com.baidu.hi.luckymoney.channel.request.QueryDetailRequest;
import com.baidu.hi.luckymoney.channel.response.QueryDetailResponse;
import com.baidu.hi.utils.LogUtil;

public class QueryDetailTransaction extends AbstractChannelTransaction {
    private static final String TAG = "LuckyMoneyQueryDetailTransaction";

    private final String orderId;

    /**
     * packetId, sequence and limit go into the request unchanged; checkParameters does not look at
     * them, so zero or negative values reach the request.
     */
    private final long packetId;

    private final long sequence;

    private final int limit;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final LuckyMoneyUpdateCallback callback;

    private final long timestamp;

    private final int hashCode;

    public QueryDetailTransaction(String orderId, long packetId, long sequence, int limit,
            LmChannelType channelType, String bduss, Context context, LuckyMoneyUpdateCallback callback) {
        this.orderId = orderId;
        this.packetId = packetId;
        this.sequence = sequence;
        this.limit = limit;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Captured once, so the callback and getRequestId share the same id.
        this.hashCode = this.hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        QueryDetailRequest queryDetailRequest = new QueryDetailRequest(orderId, packetId, sequence, limit, channelType, bduss, context);
        // The request is logged before it is executed, so it appears in the log even if execution
        // takes long.
        LogUtil.lm(TAG, queryDetailRequest.toString());
        QueryDetailProcessor processor = new QueryDetailProcessor(queryDetailRequest);
        QueryDetailResponse queryDetailResponse = (QueryDetailResponse) processor.execute();
        LogUtil.lm(TAG, queryDetailResponse.toString());
        if (queryDetailResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            if (callback != null) {
                callback.onUpdate(getRequestId(),
                        queryDetailResponse.getMoney(),
                        queryDetailResponse.getMoneyStatus(),
                        queryDetailResponse.getDetail(),
                        queryDetailResponse.getLikeExtension(),
                        queryDetailResponse.isExistMoreOpenItems(),
                        queryDetailResponse.getLikeStatus(),
                        queryDetailResponse.getOpenItemList());
            }
        } else {
            // A null callback means the error is only returned; no one is notified.
            if (callback != null) {
                callback.onChannelError(getRequestId(), queryDetailResponse.getCode(), queryDetailResponse.getErrorMsg());
            }
        }
        return queryDetailResponse.getCode();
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
        // Only the order id, channel type, credentials and context are required.
        return !TextUtils.isEmpty(orderId) && channelType != null
                && !TextUtils.isEmpty(bduss)
                && context != null;
    }

    @Override
    protected int getRequestId() {
        return hashCode;
    }
}
