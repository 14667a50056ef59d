/*
 * Formats a millisecond timestamp as an HTTP-style GMT date string with English day and month
 * names.
 */
package com.baidu.hi.file.bos.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HttpDateUtil {
    private static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    public static String formatHttpDate(long timeMs) {
        Calendar greenwichTime = Calendar.getInstance(Locale.getDefault());
        greenwichTime.setTimeInMillis(timeMs);
        // Subtracting the zone and DST offsets shifts the instant so that the default-zone
        // formatter prints UTC wall-clock time. For example, in a UTC+8 zone, 28,800,000 ms are
        // removed.
        int dstOffsetMs = greenwichTime.get(Calendar.ZONE_OFFSET) + greenwichTime.get(Calendar.DST_OFFSET);
        greenwichTime.add(Calendar.MILLISECOND, -dstOffsetMs);
        Date d = greenwichTime.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        return sdf.format(d);
    }
}
