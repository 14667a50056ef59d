// Stand-in for the wallet SDK's service launcher (com.baidu.wallet.BaiduWalletServiceController).
// The wallet service is not reachable here: no wallet page or service opens.
package com.baidu.wallet;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

public class BaiduWalletServiceController {
    private static final String TAG = "WalletServiceController";
    private static final BaiduWalletServiceController INSTANCE = new BaiduWalletServiceController();

    public static BaiduWalletServiceController getInstance() {
        return INSTANCE;
    }

    /** @return whether the wallet home opened; never here */
    public boolean startWallet(Context context, boolean withAnim, boolean fromHome) {
        return false;
    }

    public void gotoWalletService(Context context, String serviceCode, String extra) {
        gotoWalletService(context, serviceCode, extra, true);
    }

    public void gotoWalletService(Context context, String serviceCode, String extra, boolean withAnim) {
        Log.d(TAG, "wallet service " + serviceCode + " not available");
    }

    public void accessBusCardChargeNFC(Context context, Parcelable data) {
        Log.d(TAG, "bus card charge not available");
    }
}
