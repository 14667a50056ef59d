package com.baidu.hi.utils;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pieces of a log upload the server asks for: the request parameters every uploaded log file
 * carries, and the hour stamps that log file names start with (yyyyMMddHH, as FileLogFinder
 * compares them).
 */
public final class LogFileUtil {
    private static final String TAG = "LogFileUtil";

    private LogFileUtil() {
    }

    /**
     * The JSON parameters sent with each log file of one upload: the server's trace id, the
     * command type and the part number, with the fields of extra (a JSON object) added.
     *
     * @return the parameters, or null when they can't be built
     */
    @Nullable
    public static String packLogFile(String traceId, String type, int part, @Nullable String extra) {
        try {
            JSONObject param = extra == null ? new JSONObject() : new JSONObject(extra);
            param.put("trace_id", traceId);
            param.put("type", type);
            param.put("part", part);
            return param.toString();
        } catch (JSONException e) {
            LogUtil.e(TAG, "packLogFile", e);
            return null;
        }
    }

    /**
     * The hour of this time as log file names start with it, e.g. 2026121318.
     */
    public static int toDateInt(long timeMillis) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date(timeMillis)));
    }
}
