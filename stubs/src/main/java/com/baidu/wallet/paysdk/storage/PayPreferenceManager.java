// Stand-in for the wallet SDK's preferences (com.baidu.wallet.paysdk.storage.PayPreferenceManager):
// the wallet entry data kept in the app's preferences. The per-user key is "" as there is never a
// wallet session.
package com.baidu.wallet.paysdk.storage;

import android.content.Context;

public class PayPreferenceManager {
    private static final String PREFS = "wallet_pay_prefs";

    public static String getPpKey(Context context) {
        return "";
    }

    public static String getWalletInterfaceData(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setWalletInterfaceData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
