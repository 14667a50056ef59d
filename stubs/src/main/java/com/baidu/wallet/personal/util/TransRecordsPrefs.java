// Stand-in for the wallet SDK's trade-list preferences (com.baidu.wallet.personal.util
// .TransRecordsPrefs): whether the new-records tip still shows, kept in the app's preferences.
package com.baidu.wallet.personal.util;

import android.content.Context;

public class TransRecordsPrefs {
    private static final String PREFS = "wallet_trans_records";
    private static final String KEY_TIP = "new_record_tip";

    public static boolean shouldShowTopTip(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TIP, true);
    }

    public static void setNewRecordTip(Context context, boolean show) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_TIP, show).apply();
    }
}
