/*
 * Checks that ServerTimeManager adds half the measured round trip to the synced server time and
 * then advances it by elapsed time alone, ignoring the wall clock.
 */
package com.baidu.hi.logic;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The server clock: set from a sync with half the round trip added, then run on the device's
 * elapsed time, so changing the wall clock doesn't move it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerTimeManagerTest {

    @Test
    public void syncedTimeAddsHalfTheRoundTripAndFollowsElapsedTime() {
        ServerTimeManager manager = ServerTimeManager.getInstance();
        long start = SystemClock.elapsedRealtime();
        // Under Robolectric the sleep moves the shadow clock by exactly this much, so end minus
        // start is 400.
        SystemClock.sleep(400);
        long end = SystemClock.elapsedRealtime();

        manager.syncServerTime(start, end, 50000L);
        // 50000 + 400 / 2 = 50200.
        assertEquals(50200L, manager.getServerTime());

        SystemClock.sleep(1000);
        SystemClock.setCurrentTimeMillis(1L);
        // 1000 ms of elapsed time gives 51200, even though the wall clock was set to 1 ms just
        // before.
        assertEquals(51200L, manager.getServerTime());
    }
}
