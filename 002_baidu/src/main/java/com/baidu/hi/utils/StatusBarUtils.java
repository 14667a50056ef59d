/*
 * Thin layer over status bar work: the height and colour calls forward to StatusBarUtil, and
 * setColor is the same call as setStatusBarColor.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The status bar of a screen; StatusBarUtil does the work.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtil.getStatusBarHeight(activity);
    }

    /** Whether the screen draws under a translucent status bar. */
    public static boolean isTranslucentStatus(Activity activity) {
        // Tests one bit of the window's current layout flags; other flags set at the same time do
        // not change the answer.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static void setStatusBarColor(Activity activity, int color, int actionBarId) {
        StatusBarUtil.setStatusBarColor(activity, color, actionBarId);
    }

    public static void setColor(Activity activity, int color, int actionBarId) {
        StatusBarUtil.setStatusBarColor(activity, color, actionBarId);
    }
}
