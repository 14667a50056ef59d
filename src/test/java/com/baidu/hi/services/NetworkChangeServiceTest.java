/*
 * Counts the service's connectivity receivers through Robolectric's list of registered receivers:
 * one after create and none after destroy, with a start command and a broadcast in between.
 */
package com.baidu.hi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * While files move the service follows the connection (it listens for connectivity changes), is
 * not restarted once the system stops it, and stops listening when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeServiceTest {

    /**
     * A receiver counts only if its filter has CONNECTIVITY_ACTION and its class name starts with
     * the service's name, which also takes in nested and anonymous classes of the service.
     */
    private static int connectivityListeners(Application app) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    && wrapper.getBroadcastReceiver().getClass().getName()
                    .startsWith(NetworkChangeService.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void followsTheConnectionOnlyWhileRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NetworkChangeService> controller = Robolectric.buildService(NetworkChangeService.class).create();
        assertEquals(1, connectivityListeners(app));
        // Called with a null intent and start id 1; START_NOT_STICKY means the system does not
        // recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 1));

        // The broadcast is sent while the receiver is registered and must not throw; nothing is
        // asserted about its effect.
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller.destroy();
        assertEquals(0, connectivityListeners(app));
    }
}
