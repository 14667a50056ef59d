package com.baidu.hi.utils;

import android.content.Context;

import java.util.Map;

/**
 * Starting a screen with its extras; IntentUtil does the work.
 */
public class ActivityUtil {

    public static void startActivity(Context context, Class<?> target, Object... keyValues) {
        IntentUtil.startActivity(context, target, keyValues);
    }

    public static void startActivity(Context context, Class<?> target, Map<String, ?> extras) {
        IntentUtil.startActivity(context, target, extras);
    }
}
