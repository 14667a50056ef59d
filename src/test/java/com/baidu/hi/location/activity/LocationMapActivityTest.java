/*
 * Drives LocationMapActivity, the screen a chat opens to pick a place to send. In the first test,
 * location permissions, an enabled GPS provider and a last known fix are set on the
 * LocationManager shadow before the activity starts. Tapping send then returns RESULT_OK with the
 * fix's coordinates and the "my location" label, and the activity finishes. In the second test,
 * the search bar starts LocationSearchActivity for a result; feeding that result back changes what
 * send returns. Idling the main looper lets posted work finish before send is tapped.
 */
package com.baidu.hi.location.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.hi.baiduhilocationlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The send-location screen locates the device and, when the user taps send, hands back the
 * located place (its coordinates and the "my location" label), or the place picked in search, to
 * the chat that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {

    @Test
    public void sendHandsBackTheDeviceFix() {
        Context app = RuntimeEnvironment.getApplication();
        // Without both permissions granted the screen cannot read the fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // A last known fix lets the screen find the device's place at once, with no live update
        // needed.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity screen = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
        // Runs work the activity posted while starting, so the fix has been taken up before send
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.lib_forward_btn).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent sent = shadow.getResultIntent();
        assertEquals(31.2304, sent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(121.4737, sent.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(screen.getString(R.string.location_display_msg), sent.getStringExtra("name"));
        // The device fix has no address, so none is returned.
        assertNull(sent.getStringExtra("address"));
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void sendHandsBackThePlacePickedInSearch() {
        Activity screen = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
        screen.findViewById(R.id.lib_search_layout).performClick();
        // The search screen must have been started for a result, or receiveResult below would have
        // no request to answer.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());

        Intent picked = new Intent();
        picked.putExtra("latitude", 39.9087);
        picked.putExtra("longitude", 116.3975);
        picked.putExtra("name", "Tiananmen");
        // The pick comes in under "addr" and is returned under "address", as the last assertion
        // shows.
        picked.putExtra("addr", "Dongcheng, Beijing");
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, picked);
        // Lets the screen apply the picked place before send is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.lib_forward_btn).performClick();

        Intent sent = shadowOf(screen).getResultIntent();
        assertEquals(39.9087, sent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.3975, sent.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Tiananmen", sent.getStringExtra("name"));
        assertEquals("Dongcheng, Beijing", sent.getStringExtra("address"));
    }
}
