/*
 * Sends a usage event to StatService with the application context, the key and the type string;
 * nothing is stored here.
 */
package com.baidu.hi.utils;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

/**
 * Records usage events: a key and the kind of record kept for it (e.g. "ct", a count).
 */
public class BoxLogUtils {

    private BoxLogUtils() {
    }

    public static void recordEvent(String key, String type) {
        StatService.onEvent(HiApplication.context, key, type);
    }
}
