/*
 * Two pass-throughs to VibratorUtil: one vibration of the given length, or a pattern, with the
 * arguments handed over unchanged.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * Vibration for web apps; VibratorUtil does it.
 */
public class VibratorUtils {

    public static void vibrate(Context context, long milliseconds) {
        VibratorUtil.vibrateOnce(context, milliseconds);
    }

    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        VibratorUtil.vibratePattern(context, pattern, repeat);
    }
}
