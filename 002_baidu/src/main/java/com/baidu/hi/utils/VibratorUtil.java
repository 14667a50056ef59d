package com.baidu.hi.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动反馈.
 */
public class VibratorUtil {

    /**
     * 加载特定的震动.
     * @param context Context
     * @param pattern 震动模式
     * @param repeat 重复起始下标, -1 不重复
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        // A null context does nothing. vibrateOnce follows the same rule.
        if (context == null) {
            return;
        }
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * 单震.
     * @param context Context
     * @param milliseconds 时长
     */
    public static void vibrateOnce(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // One pulse lasting the given number of milliseconds.
        vibrator.vibrate(milliseconds);
    }

    public static void vibrate(Context context, long milliseconds) {
        vibrateOnce(context, milliseconds);
    }
}
