/*
 * Logs one line per stage from SystemClock.uptimeMillis. From API 24 it subtracts
 * Process.getStartUptimeMillis, which is on the same uptime clock, so the figure is the time since
 * the process started. Deep sleep is not counted in either case.
 */
package com.baidu.hi.utils;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * Reports how long the program took, from its process start, to finish a named stage (such as
 * "login"), to the log.
 */
public final class TimingReporter {

    private static final String TAG = "TimingReporter";

    private TimingReporter() {
    }

    /**
     * Logs the time from the process start to now for the stage; before Android 7 the process start
     * is unknown, and the uptime is logged instead.
     */
    public static void finishTiming(String stage) {
        long now = SystemClock.uptimeMillis();
        if (Build.VERSION.SDK_INT >= 24) {
            LogUtil.i(TAG, stage + " finished " + (now - Process.getStartUptimeMillis()) + " ms after start");
        } else {
            LogUtil.i(TAG, stage + " finished at uptime " + now + " ms");
        }
    }
}
