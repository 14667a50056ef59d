/*
 * Records the latest probe result in a volatile static so every thread sees the newest value, and
 * logs each result as it arrives.
 */
package com.baidu.hi.utils;

/**
 * 网络探测结果: NetDetectorCallback hands in what a probe request gave (1 answered, 0 timed out,
 * -1 failed otherwise); the last result is kept.
 */
final class NetDetectorUtils {

    private static final String TAG = "NetDetectorUtils";

    /** -2 until a probe has finished. */
    private static volatile int detectResult = -2;

    private NetDetectorUtils() {
    }

    static void notifyDetectResult(int result) {
        detectResult = result;
        LogUtil.APSD(TAG, "notifyDetectResult: " + result);
    }
}
