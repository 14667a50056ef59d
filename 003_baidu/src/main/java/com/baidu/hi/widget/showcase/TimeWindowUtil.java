/*
 * Both public methods apply the same half-open one-day test.
 */
package com.baidu.hi.widget.showcase;

/**
 * Whether a moment lies in the one-day window that starts at an earlier time: used to show a tip
 * at most once a day and to refill a request limit once a day.
 */
public final class TimeWindowUtil {
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long WINDOW = 24L * 60 * 60 * 1000;

    private TimeWindowUtil() {
    }

    /**
     * True when now is at or after start and less than one day later. A start of 0 (never set)
     * is never within the window.
     */
    public static boolean isWithinPeriod(long start, long now) {
        // E.g. with start 1,000, a now of 86,400,999 is 86,399,999 later and inside; a now of
        // 86,401,000 is exactly one day later and outside.
        return start > 0 && now >= start && now - start < WINDOW;
    }

    /**
     * The same test as isWithinPeriod under another name.
     */
    public static boolean isWithinWindow(long start, long now) {
        return isWithinPeriod(start, now);
    }
}
