// Stand-in for the wallet SDK's app helper (com.baidu.wallet.core.utils.BaiduWalletUtils).
package com.baidu.wallet.core.utils;

import android.content.Context;

public class BaiduWalletUtils {

    /** The package and class of the screen in front; null, as Android no longer tells apps. */
    public static String[] getForegroundActivityInfo(Context context) {
        return null;
    }
}
