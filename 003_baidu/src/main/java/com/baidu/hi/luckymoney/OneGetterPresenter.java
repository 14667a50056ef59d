/*
 * Runs the sending of a normal lucky-money packet to a single recipient. sendNormalPacket hands
 * the request to LuckyMoneyAuthManager, clears canSend and shows loading on the bound
 * OneGetterView. The Otto @Subscribe handler then reads each LuckyMoneyCreateEvent in stages and
 * drives a countdown while the payment notice is pending. canSend is set again on full success, on
 * any failure code, or through onPayNotArrived. mContext must be set by init(Context) before the
 * message strings are needed.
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

public class OneGetterPresenter extends BasePresenter<OneGetterView> {

    /**
     * False from sendNormalPacket until the flow ends; exposed through getCanSend.
     */
    private boolean canSend = true;

    private Context mContext;

    public boolean getCanSend() {
        return canSend;
    }

    /**
     * Re-enables sending before the view check, so the flag resets even with no view bound.
     */
    public void onPayNotArrived() {
        canSend = true;
        OneGetterView oneGetterView = getView();
        if (oneGetterView == null) {
            return;
        }
        oneGetterView.hideLoading();
        oneGetterView.showErrorDialog(mContext.getString(R.string.lucky_money_send_pay_no_notify));
    }

    public void sendNormalPacket(int type, long to, float money, String word) {
        LogUtil.i("OneGetterPresenter", "chatType: " + type + " chatId: " + to
                + " totalMoney: " + money + " word: " + word);
        String busiNo = AccountUtil.getInstance().getCurrentUser().busiNo;
        // The packet type is fixed to NORMAL, and the amount is sent without a recipient count.
        LuckyMoneyAuthManager.getInstance().createSingleLuckyMoney(type, to, LM_PACKET_TYPE.NORMAL, money, word, busiNo);
        canSend = false;
        // The view is read without a null check here, unlike in the other methods.
        getView().showLoading();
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
        OneGetterView oneGetterView = getView();
        if (oneGetterView == null) {
            return;
        }
        if (evt.isSuccess()) {
            LogUtil.i("OneGetterPresenter", "onCreateLuckyMoneyResponse all success, pay_notify received");
            // 支付开窗，收到pay-notify通知，红包创建成功
            oneGetterView.stopCountdown();
            // Sending is re-enabled only once the packet is fully confirmed.
            canSend = true;
            oneGetterView.hideLoading();
            oneGetterView.finishActivity();
            return;
        }
        if (evt.isPayFinished()) {
            LogUtil.i("OneGetterPresenter", "onCreateLuckyMoneyResponse pay finished");
            // 支付开窗，但是pay-notify通知未及时到达
            oneGetterView.showLoading(true);
            oneGetterView.setLoadingDesc(mContext.getString(R.string.lucky_money_loading_pay_wating));
            // canSend stays false while the countdown runs.
            oneGetterView.startCountdown();
            return;
        }

        // Loading is hidden, but sending stays blocked for a later event.
        if (evt.isCreateOrderSuccess()) {
            LogUtil.i("OneGetterPresenter", "onCreateLuckyMoneyResponse create success");
            // 订单创建成功
            oneGetterView.hideLoading();
            return;
        }

        LM_CHANNEL_CODE resultCode = LM_CHANNEL_CODE.parse(evt.getResponseCode());
        LogUtil.i("OneGetterPresenter", "onCreateLuckyMoneyResponse: " + resultCode.getName());
        switch (resultCode) {
            // Only the countdown is stopped, and the common reset below still runs.
            case ORDER_PAYED:
                oneGetterView.stopCountdown();
                break;
            case ORDER_FAILED:
                oneGetterView.showToast(evt.getErrorMsg());
                break;
            case ORDER_CREATE_TIMEOUT:
            case NETWORK_ERROR:
                oneGetterView.showToast(mContext.getString(R.string.network_error));
                break;
            case SERVER_ERROR:
                oneGetterView.showToast(mContext.getString(R.string.lucky_money_system_error));
                break;
            default:
                oneGetterView.showToast(mContext.getString(R.string.lucky_money_system_error));
                break;
        }
        // Reached for every code in the switch; restores sending and clears loading.
        canSend = true;
        oneGetterView.hideLoading();
    }
}
