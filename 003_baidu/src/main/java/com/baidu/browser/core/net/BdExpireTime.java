/*
 * Holds default, minimum and maximum expiry values, and can turn an HTTP-style date string into an
 * absolute expiry time in milliseconds. parseExpires does not read the instance fields; it takes
 * its bounds as arguments.
 */
package com.baidu.browser.core.net;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BdExpireTime {
    private long mMax;
    private long mMin;
    private long mDefault;

    public BdExpireTime(long defaultTime, long min, long max) {
        setMin(min);
        setMax(max);
        setDefault(defaultTime);
    }

    public static long parseExpires(String sExpire, long dft,
            long min, long max) {

        long now = System.currentTimeMillis(); // current time in UTC
        // Fallback result when the string does not parse or falls outside the window: dft
        // milliseconds from now.
        long expire = dft + now;
        String format = "E, dd MMM yyyy HH:mm:ss Z";
        DateFormat df = new SimpleDateFormat(format, Locale.US);
        Date date;
        try {
            date = df.parse(sExpire);
        } catch (ParseException e) {
            e.printStackTrace();
            return expire;
        }
        long parsedTime = date.getTime(); // absolute time in UTC
        // Only an expiry from now+min to now+max, both ends included, is accepted; for example,
        // with min 60000 and max 86400000, a date one hour ahead is returned as is, while a date
        // ten seconds ahead gives now+dft.
        if (now + min <= parsedTime && parsedTime <= now + max) {
            expire = parsedTime;
        }

        return expire;
    }

    public long getDefault() {
        return mDefault;
    }

    public long getMax() {
        return mMax;
    }

    public long getMin() {
        return mMin;
    }

    public void setDefault(long defaultTime) {
        this.mDefault = defaultTime;
    }

    public void setMax(long max) {
        this.mMax = max;
    }

    public void setMin(long min) {
        this.mMin = min;
    }
}
