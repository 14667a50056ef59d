// Stand-in for the face SDK's logger (com.baidu.fsg.face.base.utils.LogUtils): logs to Android's log.
package com.baidu.fsg.face.base.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "FaceSDK";

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }
}
