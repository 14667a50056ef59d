/*
 * Formats and parses dates and times with SimpleDateFormat in the default locale and time zone,
 * and builds the relative day labels used for chat dates. formatRelativeDate compares a date
 * string with cached strings for today, yesterday and the day before, and with a freshly formatted
 * string for tomorrow. Each cached string sits in a static field paired with the day start it was
 * computed at. isExpired decides when that string must be rebuilt. Other helpers turn millisecond
 * counts into padded clock strings or into text with unit labels.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Takes a 1-based month and passes month - 1, because Calendar months start at 0. So month 2
     * sets index 1 and yields 28 or 29. Day 1 is set so that the current day of month cannot roll
     * a short month into the next one.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * Returns today's date at the given hour and minute in the default zone, with seconds and
     * milliseconds cleared. The hour goes into the 12-hour HOUR field with AM forced. The lenient
     * Calendar still resolves hour 14 to 14:00 of the same day.
     */
    public static long getTimeOfDayMillis(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * A null date counts from the current time. Adding to DAY_OF_YEAR carries across month and
     * year ends, and a negative count moves backwards.
     */
    private static Date addDays(Date d, int days) {
        Calendar cal = Calendar.getInstance();
        if (d != null) {
            cal.setTime(d);
        }
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over. Any exception during parsing yields null, but an invalid pattern throws from
            // the constructor above the try.
            sdf.setLenient(false);
            return sdf.parse(dateStr);
        } catch (Exception e) {

        }
        return null;
    }

    public static long getBeijingTimeMillis() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return cal.getTimeInMillis();
    }

    /**
     * HOUR 0 with AM forced gives 00:00:00.000 of the current day in the default zone.
     */
    public static long getMidnightMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static String dateToString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // Any exception thrown while formatting is swallowed and becomes an empty string.
            return sdf.format(date);
        } catch (Exception e) {

        }

        return "";
    }

    public static long getHourOfDay(long timeStamp) {
        Date date = new Date(timeStamp);
        // Pattern H prints the 0-23 hour without padding, and the code parses it back to a number,
        // so 14:05 gives 14. A parse failure leaves 0.
        SimpleDateFormat df = new SimpleDateFormat("H", Locale.getDefault());
        long hour = 0;
        try {
            hour = Long.parseLong(df.format(date));
        } catch (NumberFormatException e) {
        }
        return hour;
    }

    public static long getMinuteOfHour(long timeStamp) {
        // 毫秒
        Date date = new Date(timeStamp);
        // Uses pattern m the same way, giving 0-59, so 14:05 gives 5.
        SimpleDateFormat df = new SimpleDateFormat("m", Locale.getDefault());
        long minute = 0;
        try {
            minute = Long.parseLong(df.format(date));
        } catch (NumberFormatException e) {
        }
        return minute;
    }

    /**
     * @param timeStamp :unix timestamp unit:ms
     * @return :hour:minute:second
     */
    public static String formatHms(long timeStamp) {
        // 毫秒
        int seconds = (int) (timeStamp / 1000);
        if (seconds <= 0) {
            return "00:00:00";
        }
        if (seconds <= 59) {
            return "00:00:" + padTwoDigits(seconds);
        }
        int minutes = seconds / 60;
        if (minutes < 60) {
            return "00:" + padTwoDigits(minutes) + ":"
                    + padTwoDigits(seconds % 60);
        }
        // Example: 3,725,000 ms is 3725 s, which is 62 min and 1 h. Minutes then become 2, and
        // seconds are 3725 - 3600 - 120 = 5, giving 01:02:05. From 100 hours up, the result is
        // fixed at 99:59:59.
        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }
        minutes = minutes % 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                + padTwoDigits(seconds - hours * 3600 - minutes * 60);
    }

    public static String formatMs(long timeStamp) {
        // 毫秒
        int seconds = (int) (timeStamp / 1000);
        if (seconds <= 0) {
            return "00:00";
        }
        if (seconds <= 59) {
            return "00:" + padTwoDigits(seconds);
        }
        // Minutes are not folded into hours here, so 3,725,000 ms gives 62:05.
        int minutes = seconds / 60;
        return padTwoDigits(minutes) + ":"
                + padTwoDigits(seconds % 60);
    }

    public static String padTwoDigits(int number) {
        // Values 0-9 get a leading zero. Negative values and values of 10 or more are returned as
        // they are, so 7 becomes 07, -5 stays -5 and 123 stays 123.
        if ((number < 0) || (number >= 10))
            return "" + number;
        return "0" + Integer.toString(number);
    }

    /**
     * 格式化昨天的日期
     * @param format :日期格式
     * @return :昨天的日期字符串
     */
    private static String formatYesterday(String format) {
        // Counts back one calendar day from the current moment, then formats the result.
        return dateToString(addDays(new Date(), -1), format);
    }

    /**
     * 格式化前天的日期
     * @param format :日期格式
     * @return 前天的日期字符串
     */
    private static String formatDayBeforeYesterday(String format) {
        return dateToString(addDays(new Date(), -2), format);
    }

    /**
     * 格式化明天的日期
     * @param format :日期格式
     * @return :明天的日期字符串
     */
    private static String formatTomorrow(String format) {
        return dateToString(addDays(new Date(), 1), format);
    }

    /**
     * 格式化相对日期显示(今天/昨天/前天/明天/具体日期)
     * @param date 日期的时间格式(10位)或日期时间格式(19位)
     * @return 带显示的日期或不带时间的日期
     */
    public static String formatRelativeDate(String date) {
        // Expects text that begins with a yyyy-MM-dd date. The code tries today, yesterday and the
        // day before yesterday in that order, then tomorrow. On a match it keeps everything after
        // the first 10 characters, so a yyyy-MM-dd HH:mm:ss value becomes the label followed by
        // the space and the time. Any other date loses its first two characters, which shortens a
        // four-digit year to two digits.
        if (date.startsWith(getToday()))
            return HiApplication.context.getString(R.string.chat_item_date_today) + date.substring(10);
        else if (date.startsWith(getYesterday()))
            return HiApplication.context.getString(R.string.chat_item_date_yesterday) + date.substring(10);
        else if (date.startsWith(getDayBeforeYesterday()))
            return HiApplication.context.getString(R.string.day_before_yestoday) + date.substring(10);
        else if (date.startsWith(getTomorrow()))
            return HiApplication.context.getString(R.string.chat_item_date_tomorrow) + date.substring(10);
        else
            return date.substring(2); // 具体日期去掉世纪信息
    }

    /**
     * 将指定 时间戳 按格式转换成字符串
     * @param dateTime 时间戳
     * @param pattern 格式字符串
     * @return 时间串
     */
    public static String formatMillis(long dateTime, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        Date time = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        return df.format(time);
    }

    /**
     * Holds one yyyy-MM-dd formatter per thread, because a SimpleDateFormat must not be shared
     * between threads while it formats. Each thread builds its own formatter on its first get.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {

        @SuppressLint("ConstantLocale")
        private SimpleDateFormat createDateFormat() {
            synchronized(this) {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
        }

        @SuppressLint("ConstantLocale")
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

    };

    /**
     * 将指定 时间戳 按格式转换成字符串
     * @param dateTimeInMills 时间戳
     * @param strFormat 格式字符串
     * @return 时间串
     */
    public static String formatDate(long dateTimeInMills, String strFormat) {
        SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.getDefault());
        Date time = new Date(dateTimeInMills);
        return df.format(time);
    }

    private static DateFormat getDateFormat() {
        return dateFormatHolder.get();
    }

    public static String formatWithCachedFormat(long dateTime, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        Date time = calendar.getTime();
        // Uses the calling thread's cached yyyy-MM-dd formatter instead of building a new one for
        // each call.
        DateFormat formater = getDateFormat();
        return formater.format(time);
    }


    /**
     * 获得当前日，时间戳形式（单位：ms）
     */
    private static long getDayStartMillis() {
        // Adds the raw zone offset, which leaves out daylight saving, then truncates to a multiple
        // of 86,400,000 ms to get local midnight on this shifted scale. With a +8 h offset the
        // shift is 28,800,000 ms. The value only means something to isExpired, which shifts the
        // current time the same way.
        long currentTimeMillis = System.currentTimeMillis() + (long) TimeZone.getDefault().getRawOffset();
        return currentTimeMillis - currentTimeMillis % (24 * 3600 * 1000);
    }

    private static boolean isExpired(long currDayStartMillis) {
        long currentTimeMillis = System.currentTimeMillis() + (long) TimeZone.getDefault().getRawOffset();
        // Returns expired unless the shifted current time is strictly after the stored day start
        // and less than one full day past it. The initial start of 0 therefore always counts as
        // expired.
        return !(currentTimeMillis > currDayStartMillis && currentTimeMillis - currDayStartMillis < (24 * 3600 * 1000));
    }

    private static String todayString = null;
    private static long todayStartMillis = 0;

    /**
     * 获取当前日期
     * */
    public static String getToday() {
        // The string and its day start are reset together, so the cache is rebuilt on first use
        // and once per local day after that.
        if (null == todayString || isExpired(todayStartMillis)) {
            todayString = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
            todayStartMillis = getDayStartMillis();
        }
        return todayString;
    }

    private static String yesterdayString = null;
    private static long yesterdayStartMillis = 0;

    /**
     * 获取昨天日期
     * */
    public static String getYesterday() {
        // Follows the same daily expiry rule as getToday, but keeps its own pair of fields.
        if (null == yesterdayString || isExpired(yesterdayStartMillis)) {
            yesterdayString = DateUtil.formatYesterday("yyyy-MM-dd");
            yesterdayStartMillis = getDayStartMillis();
        }
        return yesterdayString;
    }

    private static String dayBeforeYesterdayString = null;
    private static long dayBeforeYesterdayStartMillis = 0;

    /**
     * 获取前天日期
     * */
    public static String getDayBeforeYesterday() {
        if (null == dayBeforeYesterdayString || isExpired(dayBeforeYesterdayStartMillis)) {
            dayBeforeYesterdayString = DateUtil.formatDayBeforeYesterday("yyyy-MM-dd");
            dayBeforeYesterdayStartMillis = getDayStartMillis();
        }
        return dayBeforeYesterdayString;
    }

    /**
     * 获取明天日期
     * */
    private static String getTomorrow() {
        return DateUtil.formatTomorrow("yyyy-MM-dd");
    }

    /**
     * Truncates to whole seconds, then splits the value into hours, minutes and seconds. Under 60
     * s it shows seconds only, even 0. Under 180 s it shows minutes plus any nonzero seconds, so
     * 125,000 ms gives 2 minutes 5 seconds. Under an hour it shows minutes only, and from one hour
     * up it shows hours plus any nonzero minutes.
     */
    public static String formatDuration(long duration) {
        int dur = (int) (duration / 1000);
        int[] allTime = new int[3];
        allTime[0] = dur / 3600;
        allTime[1] = (dur - allTime[0] * 3600) / 60;
        allTime[2] = (dur - allTime[0] * 3600) % 60;
        StringBuilder builder = new StringBuilder();
        if (dur < 60) {
            builder.append(allTime[2]).append(HiApplication.context.getString(R.string.lucky_money_second));
        } else if (dur < 180) {
            builder.append(allTime[1]).append(HiApplication.context.getString(R.string.lucky_money_minute));
            if (allTime[2] != 0) {
                builder.append(allTime[2]).append(HiApplication.context.getString(R.string.lucky_money_second));
            }
        } else if (dur < 3600) {
            builder.append(allTime[1]).append(HiApplication.context.getString(R.string.lucky_money_minute));
        } else {
            builder.append(allTime[0]).append(HiApplication.context.getString(R.string.lucky_money_hour));
            if (allTime[1] != 0) {
                builder.append(allTime[1]).append(HiApplication.context.getString(R.string.lucky_money_minute));
            }
        }
        return builder.toString();
    }

    // The forms the callers use, each one of the above.

    public static long getDayStart() {
        return getMidnightMillis();
    }

    public static long getHour(long timeStamp) {
        return getHourOfDay(timeStamp);
    }

    public static long getMinute(long timeStamp) {
        return getMinuteOfHour(timeStamp);
    }

    public static long toMillis(int hour, int minute) {
        return getTimeOfDayMillis(hour, minute);
    }

    public static String format(long dateTime, String pattern) {
        return formatMillis(dateTime, pattern);
    }

    public static String formatTime(long dateTime, String pattern) {
        return formatMillis(dateTime, pattern);
    }

    public static String formatTime(String date) {
        return formatRelativeDate(date);
    }

    public static String formatElapsed(long millis) {
        return formatHms(millis);
    }

    public static String getCurrentDate() {
        return getToday();
    }

    public static String getTodayDate() {
        return getToday();
    }

    public static String getYesterdayDate() {
        return getYesterday();
    }

    public static String getDayBeforeYesterdayDate() {
        return getDayBeforeYesterday();
    }
}
