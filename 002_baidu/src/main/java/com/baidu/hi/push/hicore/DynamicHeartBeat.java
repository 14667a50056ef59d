/*
 * Holds the interval, a stable flag and an in-memory success counter under the instance lock.
 * Callers report each heartbeat outcome and read getInterval for the next wait. The interval grows
 * only while not stable, and only a failure above the minimum sets stable, which no code here
 * clears again.
 */
package com.baidu.hi.push.hicore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat interval in seconds that adapts to the network: after a run of acknowledged
 * heartbeats it grows by one step, up to a maximum; a missed heartbeat steps it back and keeps it
 * there as the stable value. The stable interval is kept in preferences across restarts.
 */
class DynamicHeartBeat {
    static final int MIN_INTERVAL = 180;
    static final int MAX_INTERVAL = 600;
    static final int STEP = 60;
    /**
     * Acknowledged heartbeats needed at one interval before it grows.
     */
    static final int SUCCESS_TO_GROW = 3;
    private static final String PREFS = "hi_dynamic_heartbeat";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_STABLE = "stable";

    private final SharedPreferences preferences;
    private int interval;
    private boolean stable;
    private int successCount;

    DynamicHeartBeat(Context context) {
        preferences = context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
        interval = preferences != null ? preferences.getInt(KEY_INTERVAL, MIN_INTERVAL) : MIN_INTERVAL;
        stable = preferences != null && preferences.getBoolean(KEY_STABLE, false);
        // A stored interval outside 180 to 600 falls back to 180, but the stored stable flag is
        // still kept.
        if (interval < MIN_INTERVAL || interval > MAX_INTERVAL) {
            interval = MIN_INTERVAL;
        }
    }

    synchronized int getInterval() {
        return interval;
    }

    synchronized void onHeartbeatSuccess() {
        if (stable || interval >= MAX_INTERVAL) {
            return;
        }
        successCount++;
        // Example: from 180, three successes give 240, which is saved, and six more give 360. A
        // stored 570 grows to 600, not 630.
        if (successCount >= SUCCESS_TO_GROW) {
            successCount = 0;
            interval = Math.min(interval + STEP, MAX_INTERVAL);
            save();
        }
    }

    synchronized void onHeartbeatFailure() {
        successCount = 0;
        // At 180 a failure only resets the counter and leaves stable unchanged; at 300 it drops to
        // 240 and stays there.
        if (interval > MIN_INTERVAL) {
            interval = Math.max(interval - STEP, MIN_INTERVAL);
            stable = true;
            save();
        }
    }

    private void save() {
        if (preferences != null) {
            // apply() writes asynchronously. successCount is never stored, so after a restart a
            // new run of three begins.
            preferences.edit().putInt(KEY_INTERVAL, interval).putBoolean(KEY_STABLE, stable).apply();
        }
    }
}
