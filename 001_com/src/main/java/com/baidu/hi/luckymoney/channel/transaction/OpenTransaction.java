/*
 * Opens a lucky-money order for a receiver and reports the outcome to a LuckyMoneyListCallback.
 * doWorkflow builds one OpenRequest and sends it through a new OpenProcessor on each of up to five
 * attempts. It repeats only while the code is one of the server or network error codes. The final
 * response decides the outcome: success goes to onList, the true-name authentication codes go to
 * onListError, and any other code goes to onChannelError.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyListCallback;
import com.baidu.hi.luckymoney.channel.model.LM_TRY_OPEN_RESULT;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.OpenProcessor;
import com.baidu.hi.luckymoney.channel.request.OpenRequest;
import com.baidu.hi.luckymoney.channel.response.OpenResponse;
import com.baidu.hi.utils.LogUtil;

public class OpenTransaction extends AbstractChannelTransaction {
    private static final String TAG = "LuckyMoneyOpenTransaction";

    private final LM_TRY_OPEN_RESULT tryOpenResult;

    private final LM_USER_TYPE userType;

    private final String receiverId;

    private final String orderId;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final LuckyMoneyListCallback callback;

    private final long timestamp;

    private final int hashCode;

    public OpenTransaction(LM_TRY_OPEN_RESULT tryOpenResult, LM_USER_TYPE userType, String receiverId,
            String orderId, LmChannelType channelType, String bduss, Context context,
            LuckyMoneyListCallback callback) {
        this.tryOpenResult = tryOpenResult;
        this.userType = userType;
        this.receiverId = receiverId;
        this.orderId = orderId;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Captured once, so every callback from this transaction carries the same request id.
        this.hashCode = this.hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        OpenRequest openRequest = new OpenRequest(receiverId, orderId, userType, channelType,
                bduss, context);
        OpenProcessor processor = null;
        OpenResponse openResponse = null;
        // 循环发送请求
        int nowTetryTime = 0;
        // At most five attempts are made, with the counter running from 0 to 4, because a
        // non-retryable code breaks out before the increment. Example: timeout, then success gives
        // two attempts. If all five attempts are retryable failures, the fifth response's code is
        // what the rest of the method reports and returns.
        while (nowTetryTime < 5) {
            // 创建Processor
            processor = new OpenProcessor(openRequest);
            // 处理500或501或网络错误，最多循环五次，禁止底层hi服务器重试
            processor.getTransferConfig().setMaxRetries(1);
            // A fresh processor is built for each attempt, so the 6000 ms timeout applies to every
            // attempt on its own.
            processor.getTransferConfig().setTimeout(6000L);
            openResponse = (OpenResponse) processor.execute();
            LogUtil.lm(TAG, openResponse.toString());
            // 其他错误，跳出循环，返回错误号，否则循环执行
            if (openResponse.getCode() == LM_CHANNEL_CODE.RESULT_HI_SERVER_ERROR
                    || openResponse.getCode() == LM_CHANNEL_CODE.RESULT_WALLET_SERVER_ERROR
                    || openResponse.getCode() == LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR
                    || openResponse.getCode() == LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT
                    || openResponse.getCode() == LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR) {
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
        LogUtil.lm(TAG, openRequest.toString());
        if (openResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            if (callback != null) {
                // Delivers the money, in-process flag, status, detail, more-items flag and open
                // items from the final response.
                callback.onList(getRequestId(),
                    openResponse.getMoney(),
                    openResponse.isInProcess(),
                    openResponse.getMoneyStatus(),
                    openResponse.getDetail(),
                    openResponse.isExistMoreOpenItems(),
                    openResponse.getOpenItems());
            }
        } else {
            // Only the ONLINE channel waits after a failure. It uses the processor from the final
            // attempt, which is set because the loop runs at least once, and reconfigures it to
            // 1000 ms before the callback hears of the error.
            if (channelType == LmChannelType.ONLINE) {
                LogUtil.lm(TAG, "Start to waiting of 1000ms since of failure.");
                // 最后，因为失败，需要等待1000ms
                processor.getTransferConfig().setMaxRetries(1);
                processor.getTransferConfig().setTimeout(1000L);
                processor.waitForRetry();
            }
            if (callback != null) {
                // 对异常情况进行处理
                switch (openResponse.getCode()) {
                    // These authentication codes also carry the service type and sp number to
                    // onListError; every other code goes to onChannelError with the code and
                    // message only.
                    case RESULT_OPEN_TRUE_NAME_AUTH_FAIL:
                    case RESULT_OPEN_TRUE_NAME_AUTH_NOT_EXIST:
                    case RESULT_OPEN_TRUE_NAME_AUTH_ERROR:
                        callback.onListError(getRequestId(),
                                openResponse.getCode(),
                                openResponse.getErrorMsg(),
                                openResponse.getServiceType(),
                                openResponse.getSpNo());
                        break;
                    default:
                        callback.onChannelError(getRequestId(), openResponse.getCode(), openResponse.getErrorMsg());
                        break;
                }
            }
        }
        return openResponse.getCode();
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
        // Requires a SUCCESS open result, a non-null user type and channel, non-empty receiver id,
        // order id and credentials, and a context.
        return tryOpenResult != null
                && tryOpenResult == LM_TRY_OPEN_RESULT.SUCCESS
                && userType != null
                && !TextUtils.isEmpty(receiverId)
                && !TextUtils.isEmpty(orderId)
                && channelType != null
                && !TextUtils.isEmpty(bduss)
                && context != null;
    }

    @Override
    protected int getRequestId() {
        return hashCode;
    }
}
