// Stand-in for the wallet SDK's usage statistics (com.baidu.apollon.statistics.PayStatisticsUtil):
// nothing is sent; events are only logged.
package com.baidu.apollon.statistics;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PayStatisticsUtil {
    private static final String TAG = "PayStatistics";

    public static void initStatisticsModule(Context context, Object settings) {
    }

    /** The statistics uploader; unused, as nothing is sent. */
    public static void setHttpImpl(Object httpImpl) {
    }

    public static void onEvent(String event) {
        Log.d(TAG, event);
    }

    public static void onEventStart(String event) {
        Log.d(TAG, "start " + event);
    }

    public static void onEventEnd(String event, int result) {
        Log.d(TAG, "end " + event + " " + result);
    }

    public static void onEventWithValue(String event, String value) {
        Log.d(TAG, event + " " + value);
    }

    public static void onEventWithValues(String event, List<String> values) {
        Log.d(TAG, event + " " + values);
    }
}
