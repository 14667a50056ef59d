/*
 * Every method builds a fresh Calendar or SimpleDateFormat in the default time zone and locale, so
 * no state is shared between calls or threads.
 */
package com.baidu.hi.widget.showcase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar comparisons and formatting of moments (milliseconds since the epoch) in the device's
 * time zone, for lists that show "today at 9:05", "yesterday" or a date.
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * Calendar.getInstance uses the default time zone, so day and year boundaries follow the
     * device's zone at the moment of the call.
     */
    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static boolean isSameYear(long time1, long time2) {
        return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
    }

    /**
     * Day-of-year alone repeats every year, so the year is compared too; e.g. 1 January of two
     * different years both give day 1.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the moment falls on the day before today. */
    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracting on the calendar rolls over month and year ends, so on 1 January it lands on
        // 31 December of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(time, yesterday.getTimeInMillis());
    }

    /** Hours and minutes, as "09:05". */
    public static String formatTimeOfDay(long time) {
        return format("HH:mm", time);
    }

    public static String format(String pattern, long time) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
