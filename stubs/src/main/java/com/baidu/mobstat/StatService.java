/*
 * Stand-in for the mobile statistics SDK's StatService (com.baidu.mobstat), an analytics
 * service. It sends nothing anywhere: events and page sessions are only written to the
 * Android log, so the app's calls run and can be seen.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label=" + label);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + (context == null ? null : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + (context == null ? null : context.getClass().getName()));
    }
}
