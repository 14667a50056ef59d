/*
 * Static wrapper over StatService.onEvent that uses the package name as the event label; a null
 * context drops the event before the statistics call.
 */
package com.baidu.hi.plugin.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Counts what happens to plugins (downloads, installs, calls) in the program's usage statistics,
 * one event per occurrence, labelled with the plugin's package.
 */
public final class PluginStatUtil {

    private PluginStatUtil() {
    }

    public static void countPluginEvent(Context context, String eventId, String packageName) {
        if (context == null) {
            return;
        }
        StatService.onEvent(context, eventId, packageName);
    }
}
