// Stand-in for the wallet SDK's result relay to the host's pay callback (com.baidu.wallet.paysdk
// .PayCallBackManager). No payment is ever made through the SDK here, so there is no success to
// relay: the call only logs.
package com.baidu.wallet.paysdk;

import android.content.Context;
import android.util.Log;

public class PayCallBackManager {

    public static void callBackClientSuccess(Context context, String msg) {
        Log.d("PayCallBackManager", "no payment in progress");
    }
}
