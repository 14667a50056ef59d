/*
 * Looks up the framework's status_bar_height dimen by name at run time and returns it in pixels;
 * getIdentifier gives 0 when the name is absent.
 */
package com.baidu.hi.kpswitch.util;

import android.content.Context;

/**
 * The height of the system status bar.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** From the system's own dimension; 0 where it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
