// Stand-in for the pay SDK's entry point (com.baidu.wallet.paysdk.api.BaiduPay), a billing
// service that is not reachable here: nothing is ever paid (every payment answers 2, cancelled),
// no card is bound, no password is checked and real-name authentication fails, each callback told
// at once.
package com.baidu.wallet.paysdk.api;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.BindBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.CheckCallBack;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.paysdk.datamodel.PrecashierCreateOrderResponse;
import com.baidu.wallet.rnauth.RNAuthCallBack;

import java.util.Map;

public class BaiduPay {
    /** The pay result code of a payment that was not made. */
    public static final int PAY_RESULT_CANCEL = 2;
    /** The result code of a check or binding that could not reach the service. */
    public static final int RESULT_FAIL = 2;
    /** Real-name authentication result code: the service could not be reached. */
    public static final int RN_AUTH_UNAVAILABLE = -1;
    private static final String MSG_UNAVAILABLE = "wallet service not available";

    private static final BaiduPay INSTANCE = new BaiduPay();

    private PayCallBack payBack;
    private BindBack bindBackExt;

    public interface IBindCardCallback {
        void onChangeSucceed(String msg);

        void onChangeFailed(String msg);
    }

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    /** The callback of the last payment asked for. */
    public PayCallBack getPayBack() {
        return payBack;
    }

    public void doPay(Context context, String orderInfo, PayCallBack callback, Map<String, ?> params) {
        payBack = callback;
        if (callback != null) {
            callback.onPayResult(PAY_RESULT_CANCEL, MSG_UNAVAILABLE);
        }
    }

    public void doRemotePay(Context context, String orderInfo, PayCallBack callback, Map<String, String> params) {
        doPay(context, orderInfo, callback, params);
    }

    public void doPrecashierPay(Context context, String orderInfo, PayCallBack callback, Map<String, String> params,
            PrecashierCreateOrderResponse orderResponse) {
        doPay(context, orderInfo, callback, params);
    }

    public void preOrderPay(Context context, String orderInfo, String orderInfoExtra, PayCallBack callback,
            Map<String, String> params) {
        doPay(context, orderInfo, callback, params);
    }

    public void doRNAuth(Context context, Map<String, String> params, RNAuthCallBack callBack) {
        if (callBack != null) {
            callBack.onRNAuthResult(RN_AUTH_UNAVAILABLE, null);
        }
    }

    public void checkPwd(Context context, CheckCallBack callBack) {
        doCheckPwd(context, null, callBack);
    }

    public void doCheckPwd(Context context, Map<String, String> params, CheckCallBack callBack) {
        if (callBack != null) {
            callBack.onCheckResult(RESULT_FAIL, MSG_UNAVAILABLE);
        }
    }

    public void setBindCardbackExt(BindBack bindBack) {
        bindBackExt = bindBack;
    }

    public void clearBindCallbackExt() {
        bindBackExt = null;
    }

    public void doBindCardExt(Context context, BindBack bindBack, Map<String, String> params, String cardType) {
        if (bindBack != null) {
            bindBack.onBindResult(RESULT_FAIL, MSG_UNAVAILABLE);
        }
    }

    public void bindCardOnCardaddReturn(Context context, BindCardEntry.OnReturn onReturn,
            BeanRequestCache.BindCategory category, int bindFrom, String cardType, String params) {
        if (onReturn != null) {
            onReturn.onFailed(BindCardEntry.ERROR_UNAVAILABLE, MSG_UNAVAILABLE);
        }
    }

    public void bindCard(Context context, IBindCardCallback callback, BeanRequestCache.BindCategory category,
            int bindFrom, String cardType, String spNo, String orderNo, Bundle extras, boolean checkPwd,
            String from) {
        if (callback != null) {
            callback.onChangeFailed(MSG_UNAVAILABLE);
        }
    }
}
