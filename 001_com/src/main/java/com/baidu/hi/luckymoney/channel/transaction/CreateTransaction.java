/*
 * Creates a lucky-money order through the channel and then drives payment for it. doWorkflow
 * registers a TcpPayNotifyProcessor on the shared LuckyMoneyChannelClient and sends a
 * CreateRequest through CreateProcessor. When the response is usable, it records the order id,
 * tells the caller the order exists and starts payment. The payment result arrives in onPayResult,
 * from the wallet cashier on the ONLINE channel or directly on other channels, and is reported to
 * the client together with the same listener. The orderId field is written in doWorkflow before
 * payment starts and read in onPayResult, so payment must follow a successful create.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.PayCallBack;
import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelClient;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.MoneyStatusCallback;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_SOURCE_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.CreateProcessor;
import com.baidu.hi.luckymoney.channel.processor.TcpPayNotifyProcessor;
import com.baidu.hi.luckymoney.channel.request.CreateRequest;
import com.baidu.hi.luckymoney.channel.response.CreateResponse;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.wallet.WALLET_PAY_STATUS;
import com.baidu.hi.wallet.WalletManager;

public class CreateTransaction extends AbstractChannelTransaction implements PayCallBack {
    /**
     * Also the prefix of getTag, so each instance's tag is this string followed by its creation
     * time in milliseconds.
     */
    private static final String TAG = "LuckyMoneyCreateTransaction";

    private final String userId;

    private final LM_CHAT_TYPE chatType;

    private final long amount;

    private final LM_PACKET_TYPE packetType;

    private final int count;

    private final int unitAmount;

    private final String sourceId;

    private final LM_SOURCE_TYPE sourceType;

    private final LM_USER_TYPE userType;

    private final String chatKey;

    private final String greeting;

    private final LmChannelType channelType;

    private final String bduss;

    private final Context context;

    private final MoneyStatusCallback callback;

    private final long timestamp;

    private final int hasCode;

    /**
     * Null until doWorkflow accepts a create response; passed to reportWalletPay when the payment
     * result comes back.
     */
    private String orderId;

    /**
     * Removed from the client in doWorkflow when creation fails; otherwise handed to
     * reportWalletPay along with the payment status.
     */
    private TcpPayNotifyProcessor payNotifyListener;

    public CreateTransaction(String userId, LM_CHAT_TYPE chatType, long amount, LM_PACKET_TYPE packetType, int count, int unitAmount,
            String sourceId, LM_SOURCE_TYPE sourceType, LM_USER_TYPE userType, String greeting, LmChannelType channelType,
            String bduss, Context context, MoneyStatusCallback callback) {
        this.userId = userId;
        this.chatType = chatType;
        this.amount = amount;
        this.packetType = packetType;
        this.count = count;
        this.unitAmount = unitAmount;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.userType = userType;
        // The chat key sent with the request is the same value as sourceId.
        this.chatKey = sourceId;
        this.greeting = greeting;
        this.channelType = channelType;
        this.bduss = bduss;
        this.context = context;
        this.callback = callback;

        this.timestamp = System.currentTimeMillis();
        // Captured once, so getRequestId gives every callback of this transaction the same id.
        this.hasCode = hashCode();
    }

    @Override
    protected LM_CHANNEL_CODE doWorkflow() {
        // IM通道收到消息时通知
        LogUtil.lm(TAG, "Register Event Message Listener for PayNotify.");
        // Registered before the create request is sent, so a pay notification pushed over the IM
        // channel can be received while the request and payment are in progress.
        payNotifyListener = new TcpPayNotifyProcessor();
        LuckyMoneyChannelClient.getInstance().addListener(payNotifyListener);

        CreateRequest createRequest = new CreateRequest(userId, chatType, amount,
                packetType, count, unitAmount, sourceId, sourceType, timestamp,
                userType, chatKey, greeting, channelType, bduss, context);
        LogUtil.lm(TAG, createRequest.toString());

        CreateProcessor processor = new CreateProcessor(createRequest);
        CreateResponse createResponse = (CreateResponse) processor.execute();
        LogUtil.lm(TAG, createResponse.toString());

        // 1. 判断红包网关返回是否成功
        // 2. 判断响应中的订单号是否存在
        // 3. 判断响应中的财务收银台参数是否存在
        if (createResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS
                && !TextUtils.isEmpty(createResponse.getMoneyId())
                && !TextUtils.isEmpty(createResponse.getCashDeskParams())) {
            // 获取订单
            this.orderId = createResponse.getMoneyId();
            // 通知业务层下单成功，然后拿着订单到收银台支付
            LogUtil.lm(TAG, "Notify create order success.");
            // The caller learns of the order before payment starts; with a null callback nothing
            // is sent, but the flow continues.
            if (callback != null) {
                callback.onMoneyOpened(getRequestId(), orderId);
            }
            LogUtil.lm(TAG, "Create LuckyMoney Order Success. Try to pay the order.");
            LogUtil.lm(TAG, "Start to do pay.");
            // Only the ONLINE channel opens the wallet cashier with the gateway's cashier params,
            // and the wallet later calls back into onPayResult on this object. Other channels skip
            // the cashier and call onPayResult directly with the fixed code 1 and an empty
            // message.
            if (channelType == LmChannelType.ONLINE) {
                WalletManager.getInstance().initWallet(context);
                WalletManager.getInstance().doPay(context, createResponse.getCashDeskParams(), CreateTransaction.this);
            } else {
                onPayResult(1, "");
            }
            // Returns as soon as payment has been started; the payment outcome is reported
            // separately through onPayResult.
            return createResponse.getCode();
        } else {
            // 移除IM消息监听，通知业务层下单失败
            LogUtil.lm(TAG, "Remove Event Message Listener for PayNotify.");
            // Also reached when the code is RESULT_SUCCESS but the money id or cashier params are
            // empty. In that case the listener is removed and onChannelError receives the success
            // code together with the response's error message.
            LuckyMoneyChannelClient.getInstance().removeListener(payNotifyListener);
            LogUtil.lm(TAG, "Create LuckyMoney Order failed. " + createResponse.getCode());
            if (callback != null) {
                callback.onChannelError(getRequestId(), createResponse.getCode(), createResponse.getErrorMsg());
            }
            return createResponse.getCode();
        }
    }

    @Override
    protected ChannelErrorCallback getCallback() {
        return callback;
    }

    @Override
    public boolean isHideLoadingDialog() {
        return true;
    }

    @Override
    public String getTag() {
        return TAG + timestamp;
    }

    @Override
    public void onPayResult(int i, String s) {
        // 上报钱包支付结果
        LogUtil.lm(TAG, "Wallet onPayResult " + i + " : " + s);
        // The raw wallet status is converted with WALLET_PAY_STATUS.parse and passed to the
        // channel client with the order id, listener, credentials and callback.
        WALLET_PAY_STATUS payStatus = WALLET_PAY_STATUS.parse(i);
        LuckyMoneyChannelClient.getInstance().reportWalletPay(orderId, payStatus,
                payNotifyListener, bduss, context, callback);
    }

    @Override
    protected boolean checkParameters() {
        // Fails when any required object is null, a required string is empty, or amount, count or
        // unitAmount is zero or negative; sourceId and greeting are not checked.
        return !TextUtils.isEmpty(userId)
                && chatType != null
                && amount > 0
                && packetType != null
                && count > 0
                && unitAmount > 0
                && sourceType != null
                && channelType != null
                && userType != null
                && !TextUtils.isEmpty(bduss) && context != null;
    }

    @Override
    protected int getRequestId() {
        return hasCode;
    }
}
