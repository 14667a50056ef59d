/*
 * An event with function id 99 is dispatched while no network is active, and the test expects the
 * network-error toast. Robolectric's connectivity shadow removes the active network, and idling
 * the main looper lets the toast be shown before the check.
 */
package com.baidu.hi.devicelinkage.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventManagerTest {

    @Test
    public void unknownFuncIdGoesToResultHandlerWhichToastsWhenOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        DeviceEventInfo event = new DeviceEventInfo();
        event.setFuncId(99);
        event.setFuncType(2);
        event.setResCode(200);
        new DeviceEventManager().dispatch(event);
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.alert_network_error), ShadowToast.getTextOfLatestToast());
    }
}
