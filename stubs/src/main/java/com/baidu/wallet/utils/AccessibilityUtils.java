// Stand-in for the wallet SDK's accessibility helper (com.baidu.wallet.utils.AccessibilityUtils).
package com.baidu.wallet.utils;

import android.view.View;

public class AccessibilityUtils {

    public static void setContentDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }
}
