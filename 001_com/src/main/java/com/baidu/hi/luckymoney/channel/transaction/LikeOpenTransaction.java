/*
 * Sends a like request for a lucky-money order and reports the result to a
 * LuckyMoneyDetailCallback. doWorkflow builds LuckyMoneyLikeParams and one LikeRequest, then sends
 * the request through a new LikeProcessor on each attempt. It repeats up to five times while the
 * response code is one of the server or network error codes. The last response decides the
 * outcome: success delivers the detail fields, the true-name authentication codes go to
 * onDetailError, and every other code goes to onChannelError.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyDetailCallback;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_TRY_OPEN_RESULT;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyLikeParams;
import com.baidu.hi.luckymoney.channel.processor.LikeProcessor;
import com.baidu.hi.luckymoney.channel.request.LikeRequest;
import com.baidu.hi.luckymoney.channel.response.LikeResponse;
import com.baidu.hi.utils.LogUtil;

public class LikeOpenTransaction extends AbstractChannelTransaction {
    private static final String TAG = "LuckyMoneyLikeTransaction";

    /**
     * Result of an earlier open attempt; checkParameters accepts only LM_TRY_OPEN_RESULT.SUCCESS.
     */
    private final LM_TRY_OPEN_RESULT tryOpenResult;

    private final LM_USER_TYPE userType;

    private final String receiverId;

    private final String orderId;

    private final LM_CHAT_TYPE chatType;

    private final long amount;

    private final String chatKey;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final LuckyMoneyDetailCallback callback;

    private final long timestamp;

    private final int hashCode;

    public LikeOpenTransaction(LM_TRY_OPEN_RESULT tryOpenResult, LM_USER_TYPE userType, String receiverId,
            String orderId, LM_CHAT_TYPE chatType, long amount, String chatKey,
            LmChannelType channelType, String bduss, Context context, LuckyMoneyDetailCallback callback) {
        this.tryOpenResult = tryOpenResult;
        this.userType = userType;
        this.receiverId = receiverId;
        this.orderId = orderId;
        this.chatType = chatType;
        this.amount = amount;
        this.chatKey = chatKey;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Captured once, so every callback of this transaction carries the same request id.
        this.hashCode = this.hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        // The chat type, amount and chat key go into the from-type, from-id and like-token fields
        // of the like params.
        LuckyMoneyLikeParams luckyMoneyLikeParams = new LuckyMoneyLikeParams();
        luckyMoneyLikeParams.setFromType(chatType);
        luckyMoneyLikeParams.setFromId(amount);
        luckyMoneyLikeParams.setLikeToken(chatKey);

        LikeRequest likeRequest = new LikeRequest(
                receiverId,
                orderId,
                userType,
                luckyMoneyLikeParams,
                channelType,
                bduss,
                context);
        LikeProcessor processor = null;
        LikeResponse likeResponse = null;
        // 循环发送请求
        int nowTetryTime = 0;
        // The counter runs from 0 to 4, so at most five attempts are made, and it only advances
        // after a retryable code because any other code breaks out first. Example: network error,
        // network error, success gives three attempts and a success result. If all five attempts
        // return retryable codes, likeResponse holds the fifth response, and its code is the one
        // reported and returned.
        while (nowTetryTime < 5) {
            // 创建Processor
            processor = new LikeProcessor(likeRequest);
            // 处理500或501或网络错误，最多循环五次，禁止底层hi服务器重试
            processor.getTransferConfig().setMaxRetries(1);
            // Each attempt gets its own processor with a 6000 ms timeout, so settings made on one
            // attempt do not carry into the next.
            processor.getTransferConfig().setTimeout(6000L);
            likeResponse = (LikeResponse) processor.execute();
            LogUtil.lm(TAG, likeRequest.toString());
            LogUtil.lm(TAG, likeResponse.toString());
            // 其他错误，跳出循环，返回错误号，否则循环执行
            if (likeResponse.getCode() == LM_CHANNEL_CODE.RESULT_HI_SERVER_ERROR
                    || likeResponse.getCode() == LM_CHANNEL_CODE.RESULT_WALLET_SERVER_ERROR
                    || likeResponse.getCode() == LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR
                    || likeResponse.getCode() == LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT
                    || likeResponse.getCode() == LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR) {
                LogUtil.lm(TAG, "OpenResponse is 500, 501 or other network error. " +
                        "nowRetryTime is " + nowTetryTime);
            } else {
                LogUtil.lm(TAG, "OpenResponse is not 500, 501 or other network error. " +
                        "nowTetryTime is " + nowTetryTime);
                break;
            }
            // 计数器自增
            nowTetryTime++;
        }
        // 解析结果
        if (likeResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            if (callback != null) {
                callback.onDetail(getRequestId(),
                        likeResponse.getMoney(),
                        likeResponse.getMoneyStatus(),
                        likeResponse.getDetail(),
                        likeResponse.getLikeExtension(),
                        likeResponse.isExistMoreOpenItems(),
                        likeResponse.getLikeStatus(),
                        likeResponse.getOpenItems());
            }
        } else {
            // Only the ONLINE channel waits after a failure. It reuses the processor from the last
            // attempt, which is set because the loop always runs at least once, and gives it a
            // 1000 ms timeout before waitForRetry. The wait finishes before the callback hears of
            // the error.
            if (channelType == LmChannelType.ONLINE) {
                LogUtil.lm(TAG, "Start to waiting of 1000ms since of failure.");
                // 最后，因为失败，需要等待1000ms
                processor.getTransferConfig().setMaxRetries(1);
                processor.getTransferConfig().setTimeout(1000L);
                processor.waitForRetry();
            }
            if (callback != null) {
                // 对异常情况进行处理
                switch (likeResponse.getCode()) {
                    // The three true-name authentication codes also pass the response's service
                    // type and sp number. All other failure codes, including a retryable code left
                    // after five attempts, go to onChannelError with only the code and message.
                    case RESULT_LIKE_TRUE_NAME_AUTH_FAIL:
                    case RESULT_LIKE_TRUE_NAME_AUTH_ERROR:
                    case RESULT_LIKE_TRUE_NAME_AUTH_NOT_EXIST:
                        callback.onDetailError(getRequestId(),
                                likeResponse.getCode(),
                                likeResponse.getErrorMsg(),
                                likeResponse.getServiceType(),
                                likeResponse.getSpNo());
                        break;
                    default:
                        callback.onChannelError(getRequestId(), likeResponse.getCode(), likeResponse.getErrorMsg());
                        break;
                }
            }
        }
        // The returned code is that of the last response, whether it succeeded or failed.
        return likeResponse.getCode();
    }

    @Override
    protected ChannelErrorCallback getCallback() {
        return callback;
    }


    @Override
    public String getTag() {
        // Uses the same TAG string as LikeTransaction, so tags of the two classes differ only in
        // the appended timestamp.
        return TAG + timestamp;
    }

    @Override
    protected boolean checkParameters() {
        // Requires tryOpenResult to be SUCCESS. The amount only has to be nonzero, so a negative
        // amount passes, and chatKey is not checked.
        return tryOpenResult != null
                && tryOpenResult == LM_TRY_OPEN_RESULT.SUCCESS
                && userType != null
                && !TextUtils.isEmpty(receiverId)
                && !TextUtils.isEmpty(orderId)
                && chatType != null
                && amount != 0
                && channelType != null
                && !TextUtils.isEmpty(bduss)
                && context != null;
    }

    @Override
    protected int getRequestId() {
        return hashCode;
    }
}
