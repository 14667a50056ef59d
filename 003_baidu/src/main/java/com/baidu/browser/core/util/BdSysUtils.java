/*
 * Decides whether an activity is in front by comparing it with the top activity of the first
 * running task. When that information is unavailable, it falls back to the activity's window
 * focus.
 */
package com.baidu.browser.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * System helpers of the browser core.
 */
public final class BdSysUtils {

    private BdSysUtils() {
    }

    /** @return whether the activity is the one on top of the screen */
    @SuppressWarnings("deprecation")
    public static boolean isRunningTop(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return activity.hasWindowFocus();
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return activity.hasWindowFocus();
        }
        ComponentName top = tasks.get(0).topActivity;
        // Compares component names, so any instance of the same activity class on top counts as a
        // match.
        return activity.getComponentName().equals(top);
    }
}
