// Stand-in for the wallet SDK's one-time-password clock (com.baidu.wallet.base.nopassauth
// .OtpTokenUtils): the offset from the wallet server's clock, kept in the app's preferences. The
// server is not reachable here, so the offset stays as stored.
package com.baidu.wallet.base.nopassauth;

import android.content.Context;

public class OtpTokenUtils {
    private static final String PREFS = "wallet_otp";
    private static final String KEY_DELTA = "server_time_delta";

    public static long getmSyncWithServerTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_DELTA, 0L);
    }

    public static void setmSyncWithServerTime(Context context, long delta) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_DELTA, delta).apply();
    }

    /** The new offset from the server's clock; the old one, as the server can't be asked. */
    public static long syncTime(long oldDelta) {
        return oldDelta;
    }
}
