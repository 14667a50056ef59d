// Stand-in for the wallet SDK's dialog helper (com.baidu.wallet.core.utils.WalletGlobalUtils):
// shows and dismisses an activity's managed dialogs, keeping the message the prompt shows.
package com.baidu.wallet.core.utils;

import android.app.Activity;

public class WalletGlobalUtils {
    /** The message of the prompt dialog shown last. */
    public static String showStr = "";

    @SuppressWarnings("deprecation")
    public static void safeShowDialog(Activity activity, int id, String msg) {
        showStr = msg;
        if (activity != null && !activity.isFinishing()) {
            activity.showDialog(id);
        }
    }

    @SuppressWarnings("deprecation")
    public static void safeDismissDialog(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        try {
            activity.dismissDialog(id);
        } catch (IllegalArgumentException e) {
            // the dialog was never shown
        }
    }
}
