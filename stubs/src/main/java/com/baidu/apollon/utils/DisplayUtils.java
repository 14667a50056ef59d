// Stand-in for the wallet SDK's display helper (com.baidu.apollon.utils.DisplayUtils): dp to
// pixels and the screen size.
package com.baidu.apollon.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
