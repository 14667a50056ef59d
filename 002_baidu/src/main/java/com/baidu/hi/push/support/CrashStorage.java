/*
 * Persists the app crash count and the time of the last recorded crash in the shared global
 * preferences. Both default to 0, and GlobalPreference.init must run first.
 */
package com.baidu.hi.push.support;

public class CrashStorage extends GlobalPreference {

    public static int getCrashCount() {
        return getInt("app_crash_count",0);
    }

    public static void setCrashCount(int count) {
        putInt("app_crash_count", count);
    }

    public static long getCrashTimestamp() {
        return getLong("app_crash_time",0);
    }

    public static void setCrashTimestamp(long timestamp) {
        putLong("app_crash_time",timestamp);
    }
}
