/*
 * Runs the sending of a lucky-money packet split among several recipients. sendRandomPacket asks
 * LuckyMoneyAuthManager to create the packet, blocks further sends and shows loading on the bound
 * SendMoneyView. Results come back as LuckyMoneyCreateEvent through the Otto @Subscribe handler,
 * which moves the view through paid, waiting-for-notice, order-created or failure states. canSend
 * is cleared when a request starts and set again on full success, on an error code, or when
 * onPayNotArrived is called. init(Context) must come before any callback that builds a message,
 * because the strings are read from mContext.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyCreateEvent;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

public class MultiGetterPresenter extends BasePresenter<SendMoneyView> {

    /**
     * Starts true and is false from sendRandomPacket until the create flow ends; callers read it
     * through getCanSend.
     */
    private boolean canSend = true;

    private Context mContext;

    public boolean getCanSend() {
        return canSend;
    }

    /**
     * Gives up waiting for the payment notice. Sending is re-enabled even when no view is bound,
     * and only then is loading replaced by an error dialog.
     */
    public void onPayNotArrived() {
        canSend = true;
        SendMoneyView multiGetterView = getView();
        if (multiGetterView == null) {
            return;
        }
        multiGetterView.hideLoading();
        multiGetterView.showErrorDialog(mContext.getString(R.string.lucky_money_send_pay_no_notify));
    }

    public void sendRandomPacket(int type, long to, int count, float money, String word) {
        LogUtil.i("MultiGetterPresenter", "chatType: " + type + " chatId: " + to + " getterNum: " + count
                + " totalMoney: " + money + " word: " + word);
        // The current user's busiNo goes with the create request.
        String busiNo = AccountUtil.getInstance().getCurrentUser().busiNo;
        LuckyMoneyAuthManager.getInstance().createMultiLuckyMoney(type, to, getPacketType(), count, money, word, busiNo);
        // Cleared after the request is issued. The loading state is shown only if a view is bound,
        // but the flag is cleared either way.
        canSend = false;
        SendMoneyView multiGetterView = getView();
        if (multiGetterView != null) {
            multiGetterView.showLoading();
        }
    }

    /** The kind of packet this presenter sends: random amounts. */
    protected LM_PACKET_TYPE getPacketType() {
        // Subclasses can return another type to reuse the same sendRandomPacket flow.
        return LM_PACKET_TYPE.RANDOM;
    }

    @Override
    public void bindView(BaseView view) {
        super.bindView(view);
    }

    @Override
    public void unbindView(BaseView view) {
        super.unbindView(view);
    }

    public void init(Context context) {
        mContext = context;
    }

    @Subscribe
    public void onCreateLuckyMoneyResponse(LuckyMoneyCreateEvent evt) {
        LogUtil.i("MultiGetterPresenter", "onCreateLuckyMoneyResponse: " + evt.isSuccess());
        SendMoneyView multiGetterView = getView();
        if (multiGetterView == null) {
            return;
        }
        if (evt.isSuccess()) {
            LogUtil.i("MultiGetterPresenter", "onCreateLuckyMoneyResponse all success, pay_notify received");
            // 支付开窗，收到pay-notify通知，红包创建成功
            multiGetterView.cancelTimeout();
            // A fully confirmed packet is the only success path that re-enables sending.
            canSend = true;
            multiGetterView.hideLoading();
            multiGetterView.closeActivity();
            return;
        }

        if (evt.isPayFinished()) {
            // 支付开窗，但是pay-notify通知未及时到达
            LogUtil.i("MultiGetterPresenter", "onCreateLuckyMoneyResponse pay success");
            multiGetterView.showLoading(true);
            multiGetterView.setLoadingDesc(mContext.getString(R.string.lucky_money_loading_pay_wating));
            // canSend stays false during this wait. Only a later event or onPayNotArrived restores
            // it.
            multiGetterView.scheduleTimeout();
            return;
        }

        if (evt.isCreateOrderSuccess()) {
            // 订单创建成功
            LogUtil.i("MultiGetterPresenter", "onCreateLuckyMoneyResponse create success");
            // Loading is hidden, but canSend stays false until a later event arrives.
            multiGetterView.hideLoading();
            return;
        }

        // Any event that is not one of the three stages above ends up here and is mapped from its
        // response code.
        LM_CHANNEL_CODE resultCode = LM_CHANNEL_CODE.parse(evt.getResponseCode());
        LogUtil.i("MultiGetterPresenter", "onCreateLuckyMoneyResponse: " + resultCode.getName());
        switch (resultCode) {
            // Only the pending timeout is cancelled. This code still reaches the reset after the
            // switch.
            case ORDER_PAYED:
                multiGetterView.cancelTimeout();
                break;
            case ORDER_FAILED:
                multiGetterView.showToast(evt.getErrorMsg());
                break;
            // A timeout while creating the order shows the same text as a network error.
            case ORDER_CREATE_TIMEOUT:
            case NETWORK_ERROR:
                multiGetterView.showToast(mContext.getString(R.string.network_error));
                break;
            case SERVER_ERROR:
                multiGetterView.showToast(mContext.getString(R.string.lucky_money_system_error));
                break;
            default:
                multiGetterView.showToast(mContext.getString(R.string.lucky_money_system_error));
                break;
        }
        // Every code that reaches the switch, including ORDER_PAYED, re-enables sending and hides
        // loading.
        canSend = true;
        multiGetterView.hideLoading();
    }
}
