/*
 * Measures time with SystemClock.elapsedRealtime, which does not jump when the wall clock is
 * changed. The shared throttles are kept per class in a static map, and both get and isRapidClick
 * are synchronized, so taps from several threads see one consistent time.
 */
package com.baidu.hi.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a second tap from acting while the first one's work is still starting: a tap within the
 * interval of the last allowed one is rapid. One throttle per screen class can be shared.
 */
public class ClickThrottle {
    /** The interval of the shared throttles, per screen class. */
    static final long DEFAULT_INTERVAL_MS = 1000L;
    /**
     * Entries are never removed, so each class keeps its throttle for the life of the process.
     */
    private static final Map<Class<?>, ClickThrottle> SHARED = new HashMap<>();

    private final long intervalMs;
    /**
     * -1 means no tap has been allowed yet, so the first tap always goes through.
     */
    private long lastAllowed = -1L;

    public ClickThrottle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public static synchronized ClickThrottle get(Class<?> owner) {
        ClickThrottle throttle = SHARED.get(owner);
        if (throttle == null) {
            throttle = new ClickThrottle(DEFAULT_INTERVAL_MS);
            SHARED.put(owner, throttle);
        }
        return throttle;
    }

    /** True for a tap within the interval of the last allowed one; otherwise this tap is allowed. */
    public synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        // With 1000 ms and a tap allowed at 5000, taps at 5400 and 5999 are rapid. A tap at 6000
        // is allowed and becomes the new base; rapid taps never move the window.
        if (lastAllowed >= 0 && now - lastAllowed < intervalMs) {
            return true;
        }
        lastAllowed = now;
        return false;
    }

    public boolean isClickAllowed() {
        return !isRapidClick();
    }
}
