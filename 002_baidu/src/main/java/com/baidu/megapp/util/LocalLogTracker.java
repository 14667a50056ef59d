/*
 * Writes the engine's failure records to the Android log at warning level, with no debug switch,
 * so they print in every build.
 */
package com.baidu.megapp.util;

import android.util.Log;

/**
 * The plugin engine's record of failures worth keeping in a release build: what went wrong while
 * installing or loading a plugin. Unlike the debug traces, which only print when
 * {@link MegUtils#isDebug()} is on, these always go to the log.
 */
public final class LocalLogTracker {

    private LocalLogTracker() {
    }

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
