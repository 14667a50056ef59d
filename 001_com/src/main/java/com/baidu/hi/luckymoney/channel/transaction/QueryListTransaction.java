/*
 * Fetches one page of the user's lucky-money list for a query type and year by sending one
 * QueryListRequest through QueryListProcessor, with no retries. On success, onRank receives the
 * total count, best count, total money and item list. Any other code goes to onChannelError, and
 * the code is returned in both cases.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyRankCallback;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.QueryListProcessor;
import com.baidu.hi.luckymoney.channel.request.QueryListRequest;
import com.baidu.hi.luckymoney.channel.response.QueryListResponse;
import com.baidu.hi.utils.LogUtil;

public class QueryListTransaction extends AbstractChannelTransaction {
    private static final String TAG = "LuckyMoneyQueryListTransaction";

    private final LM_QUERY_LIST_TYPE queryType;

    private final int pageNum;

    private final int pageSize;

    /**
     * Passed into the request as given; checkParameters places no limit on it.
     */
    private final int year;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final LuckyMoneyRankCallback callback;

    private final long timestamp;

    private final int hashCode;

    public QueryListTransaction(LM_QUERY_LIST_TYPE queryType, int pageNum, int pageSize, int year,
            LmChannelType channelType, String bduss, Context context, LuckyMoneyRankCallback callback) {
        this.queryType = queryType;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.year = year;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Taken once, so every callback of this transaction reports the same request id.
        this.hashCode = this.hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        QueryListRequest queryListRequest = new QueryListRequest(queryType, pageNum, pageSize,
                year, channelType, bduss, context);
        LogUtil.lm(TAG, queryListRequest.toString());
        QueryListProcessor queryListProcessor = new QueryListProcessor(queryListRequest);
        QueryListResponse queryListResponse = (QueryListResponse) queryListProcessor.execute();
        LogUtil.lm(TAG, queryListResponse.toString());
        if (queryListResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            // A null callback skips notification, but the response code is still returned.
            if (callback != null) {
                callback.onRank(getRequestId(),
                        queryListResponse.getTotalCount(),
                        queryListResponse.getBestCount(),
                        queryListResponse.getTotalMoney(),
                        queryListResponse.getItemList());
            }
        } else {
            if (callback != null) {
                callback.onChannelError(getRequestId(), queryListResponse.getCode(), queryListResponse.getErrorMsg());
            }
        }
        return queryListResponse.getCode();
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
        // Page number and size must both be positive, so pageNum 0 or pageSize -1 fails. Type,
        // channel, credentials and context must be present, and year is not checked.
        return queryType != null
                && pageNum > 0
                && pageSize > 0
                && channelType != null
                && !TextUtils.isEmpty(bduss)
                && context != null;
    }

    @Override
    protected int getRequestId() {
        return hashCode;
    }
}
