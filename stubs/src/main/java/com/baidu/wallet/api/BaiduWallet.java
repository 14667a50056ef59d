// Stand-in for the wallet SDK's entry point (com.baidu.wallet.api.BaiduWallet). The wallet and
// payment service is not reachable here: nothing is ever paid (every payment is answered as
// cancelled, not paid), real-name authentication always fails, and the wallet pages never open.
package com.baidu.wallet.api;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.rnauth.RNAuthCallBack;

import java.util.Map;

public class BaiduWallet {
    private static final String TAG = "BaiduWallet";

    /** The pay SDK's result code for a payment the user did not make (cancelled). */
    public static final int PAY_RESULT_CANCEL = 2;

    /** Real-name authentication result code: the service could not be reached. */
    public static final int RN_AUTH_UNAVAILABLE = -1;

    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private BaiduWallet() {
    }

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void initWallet(IWalletListener walletListener, Context context, String channelNo) {
        Log.d(TAG, "initWallet " + channelNo + ": wallet service not available");
    }

    public void setDebugOn(Context context, boolean isDebug) {
    }

    /**
     * Never pays: the callback hears at once that the payment was cancelled.
     */
    public void doPay(Context context, String orderInfo, PayCallBack callBack, Map<String, String> loginInfo) {
        if (callBack != null) {
            callBack.onPayResult(PAY_RESULT_CANCEL, "wallet service not available");
        }
    }

    /**
     * The wallet home page cannot be opened; returns false.
     */
    public boolean startWallet(Context context) {
        return false;
    }

    public void gotoWalletService(Context context, String serviceCode, String title) {
        Log.d(TAG, "gotoWalletService " + serviceCode + ": wallet service not available");
    }

    /**
     * Never authenticates: the callback hears at once that the service is unavailable.
     */
    public void doRNAuth(Context context, Map<String, String> params, RNAuthCallBack callBack) {
        if (callBack != null) {
            callBack.onRNAuthResult(RN_AUTH_UNAVAILABLE, null);
        }
    }
}
