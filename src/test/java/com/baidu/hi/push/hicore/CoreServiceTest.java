/*
 * Creates the core service, switches the shadow connectivity state and watches which keep-alive
 * alarms the service schedules. networkIs sets the active network, sends the connectivity
 * broadcast and idles the main looper so the service's receiver has run. wakeups filters the
 * shadow alarm list down to alarms whose saved intent carries the wakeup action. A disconnect
 * schedules none; a reconnect schedules exactly one elapsed-realtime wakeup at the current time,
 * with cause ReceiveConnectivity and interval 0.
 */
package com.baidu.hi.push.hicore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The core service follows the connection: when the network comes back it wakes its keep-alive at
 * once (the wakeup reconnects or sends a heartbeat); losing the network schedules nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private static void networkIs(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed and the coarse state are set to agree, on Wi-Fi with subtype 0 and marked
        // available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Changing the state alone notifies no one; the service reacts to this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> wakeups(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent carries the wakeup action are counted, so any other
            // alarm the service sets leaves the asserted sizes unchanged.
            if ("com.baidu.hi.intent.WAKEUP_EVENT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void networkComingBackWakesTheKeepAliveAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created, neither started nor bound; the destroy at the end tears it
        // down.
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        networkIs(app, false);
        assertTrue(wakeups(alarms).isEmpty());

        networkIs(app, true);
        List<ShadowAlarmManager.ScheduledAlarm> wakeups = wakeups(alarms);
        assertEquals(1, wakeups.size());
        ShadowAlarmManager.ScheduledAlarm alarm = wakeups.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Robolectric's clock stays still unless advanced, so a trigger time equal to now shows
        // the wakeup is due at once.
        assertEquals(SystemClock.elapsedRealtime(), alarm.triggerAtTime);
        Intent wakeup = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ReceiveConnectivity", wakeup.getStringExtra("Cause"));
        assertEquals(0L, wakeup.getLongExtra("Interval", -1L));
        // The wakeup intent is limited to this package.
        assertEquals(app.getPackageName(), wakeup.getPackage());
        controller.destroy();
    }
}
