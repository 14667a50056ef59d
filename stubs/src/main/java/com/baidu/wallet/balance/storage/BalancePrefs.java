// Stand-in for the wallet SDK's balance-page preferences (com.baidu.wallet.balance.storage
// .BalancePrefs), kept in the app's preferences.
package com.baidu.wallet.balance.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class BalancePrefs {
    private static final String PREFS = "wallet_balance_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPopRecv(Context context) {
        return prefs(context).getBoolean("pop_recv", false);
    }

    public static void setPopRecv(Context context, boolean pop) {
        prefs(context).edit().putBoolean("pop_recv", pop).apply();
    }

    public static long getPendingRlt(Context context) {
        return prefs(context).getLong("pending_rlt", 0L);
    }

    public static void setPendingRlt(Context context, long value) {
        prefs(context).edit().putLong("pending_rlt", value).apply();
    }

    public static long getPendingEx(Context context) {
        return prefs(context).getLong("pending_ex", 0L);
    }

    public static void setPendingEx(Context context, long value) {
        prefs(context).edit().putLong("pending_ex", value).apply();
    }

    public static void saveRlt(Context context, long value) {
        prefs(context).edit().putLong("rlt", value).apply();
    }

    public static void saveEx(Context context, long value) {
        prefs(context).edit().putLong("ex", value).apply();
    }

    public static void setRecvCreateTime(Context context, String time) {
        prefs(context).edit().putString("recv_create_time", time).apply();
    }

    /** Nothing is held open. */
    public static void release(Context context) {
    }
}
