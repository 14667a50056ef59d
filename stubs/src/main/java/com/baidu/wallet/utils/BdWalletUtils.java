// Stand-in for the wallet SDK's UI helper (com.baidu.wallet.utils.BdWalletUtils): a confirm dialog.
package com.baidu.wallet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BdWalletUtils {

    /** Work the SDK does once the wallet starts; none here. */
    public static void initOnWalletStart(Context context) {
    }

    public static void showConfirmDialog(Activity activity, String message, String negativeText, String positiveText,
            DialogInterface.OnClickListener negative, DialogInterface.OnClickListener positive) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive)
                .show();
    }
}
