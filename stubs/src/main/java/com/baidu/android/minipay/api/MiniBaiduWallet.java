// Stand-in for the mini-pay SDK's entry point (com.baidu.android.minipay.api.MiniBaiduWallet), a
// billing service that is not reachable here: nothing is ever paid (every payment answers 2,
// cancelled).
package com.baidu.android.minipay.api;

import android.content.Context;

import java.util.Map;

public class MiniBaiduWallet {
    /** The pay result code of a payment that was not made. */
    public static final int PAY_RESULT_CANCEL = 2;

    private static final MiniBaiduWallet INSTANCE = new MiniBaiduWallet();

    public static MiniBaiduWallet getInstance() {
        return INSTANCE;
    }

    public void doPay(Context context, String orderInfo, Map<String, String> params, String channelId,
            MiniPayCallBack callBack) {
        if (callBack != null) {
            callBack.onPayResult(PAY_RESULT_CANCEL, "wallet service not available");
        }
    }
}
