/*
 * Formats the current time in the default locale as compact strings: a date with a trailing slash,
 * or a date plus hour. Both public methods go through dateToString and return an empty string
 * instead of throwing on failure.
 */
package com.baidu.hi.plugin.logcenter.utils;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Three y letters still print the full year in SimpleDateFormat, and the result ends with a
     * slash.
     */
    final static String SIMPLE_DATA_FORMAT = "yyyMMdd/";
    final static String SIMPLE_DATA_TIME_FORMAT = "yyyMMddHH";

    private static String dateToString(Date date, final String format) {
        String dateString = "";
        try{
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat  formatter = new SimpleDateFormat(format, Locale.getDefault());
            dateString = formatter.format(date);
        } catch (Throwable e) {
            // The empty default in dateString is what callers receive when formatting fails.
            DebugLogUtil.e("format date error" + e);
        }
        return dateString;
    }

    public static String getNowDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date d = calendar.getTime();
            return dateToString(d, SIMPLE_DATA_FORMAT);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNowDateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date d = calendar.getTime();
            return dateToString(d, SIMPLE_DATA_TIME_FORMAT);
        } catch (Exception e) {
            return "";
        }
    }

}
