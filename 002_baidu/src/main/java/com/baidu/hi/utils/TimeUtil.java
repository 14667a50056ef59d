/*
 * Every formatter ends in format(millis, pattern), which hands the work to DateUtil.formatMillis.
 * The other format methods only choose a pattern or give the same call another name. Countdowns
 * are worked out here from whole seconds. Durations, day labels and midnight come straight from
 * DateUtil.
 */
package com.baidu.hi.utils;

/**
 * Times of messages and lists: the clock, dates and times in a pattern, today, yesterday and the
 * day before as "yyyy-MM-dd" (list labels match dates by that prefix), and durations. Most of
 * the work is DateUtil's.
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";
    /**
     * Default pattern for format(long) and formatDateTime(long): a full date plus 24-hour time
     * with seconds.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both clock methods read the wall clock, which jumps when the device time is changed, so they
     * suit timestamps rather than measuring intervals.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The time (milliseconds since 1970) in the pattern, in the device's time zone. */
    public static String format(long millis, String pattern) {
        return DateUtil.formatMillis(millis, pattern);
    }

    public static String format(long millis) {
        return format(millis, DATE_TIME_PATTERN);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME_PATTERN);
    }

    public static String formatDateTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** A time given as its milliseconds in text; "" when the text is not a number. */
    public static String formatTime(String millis, String pattern) {
        // Surrounding spaces are trimmed first, so " 1500 " still parses. A null text throws
        // NullPointerException on trim and lands in the same catch, so it also gives "".
        try {
            return format(Long.parseLong(millis.trim()), pattern);
        } catch (NumberFormatException | NullPointerException e) {
            LogUtil.w(TAG, "not a time: " + millis);
            return "";
        }
    }

    /** Two digits at least: 5 gives "05", 12 gives "12". */
    public static String padZero(int value) {
        return DateUtil.padTwoDigits(value);
    }

    /**
     * Splits whole seconds into parts: 3725 gives 1 h, 2 min and 5 s, shown as "1:02:05", while 65
     * gives "01:05". Hours are neither padded nor wrapped at 24. The int casts hold because
     * minutes and seconds stay below 60.
     */
    private static String clock(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        String ms = padZero((int) minutes) + ":" + padZero((int) seconds);
        return hours > 0 ? hours + ":" + ms : ms;
    }

    /** Time left as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatCountdown(long millis) {
        // Negative input is clamped to 0 and shows "00:00". Integer division drops leftover
        // milliseconds, so 59999 shows "00:59", not "01:00".
        return clock(Math.max(millis, 0) / 1000);
    }

    /** A duration in milliseconds in words, as DateUtil gives it ("2 minutes 30 seconds"). */
    public static String formatDuration(long millis) {
        return DateUtil.formatDuration(millis);
    }

    public static String getToday() {
        return DateUtil.getToday();
    }

    public static String getYesterday() {
        return DateUtil.getYesterday();
    }

    public static String getDayBeforeYesterday() {
        return DateUtil.getDayBeforeYesterday();
    }

    /** Midnight at the start of today, in milliseconds. */
    public static long getDayStartTime() {
        return DateUtil.getMidnightMillis();
    }
}
