// Stand-in for the wallet SDK's click guard (com.baidu.apollon.utils.CheckUtils): true for a click
// that comes within 500 ms of the last one.
package com.baidu.apollon.utils;

import android.os.SystemClock;

public class CheckUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick = -MIN_INTERVAL_MS;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
