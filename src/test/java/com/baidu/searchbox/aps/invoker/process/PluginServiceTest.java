/*
 * Binds to the plugin service in-process and calls its binder directly for a package that is not
 * installed. invokeWithCallbacks should return 0, then fire the load callback before reporting a
 * load error through the invoke callback. invokeByName should return -1000000. Both callbacks
 * write to one list, so the test can check the order in which they fire.
 */
package com.baidu.searchbox.aps.invoker.process;

import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Invoking a plugin through the plugin service's binder when no plugin is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {

    @Test
    public void invokeOfUninstalledPluginTellsLoaderThenReportsLoadError() throws RemoteException {
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        // onBind is called directly, so the returned object is the service's own binder, and its
        // calls run synchronously on this thread.
        PluginInvokerInterface binder = (PluginInvokerInterface) service.onBind(null);
        final List<String> events = new ArrayList<String>();
        // Only onError is overridden, because an error is the only outcome this test expects.
        InvokeCallback2 cb = new InvokeCallback2.Stub() {
            @Override
            public void onError(int flag, String msg) {
                events.add("error " + flag + " " + msg);
            }
        };
        LoadContextCallback loaded = new LoadContextCallback.LoadContextCallbackStub() {
            @Override
            public void onCallback() {
                events.add("loaded");
            }
        };

        int started = binder.invokeWithCallbacks("com.example.none", "open", "t", "{}", true, cb, null, loaded, 0,
                null);

        // A return of 0 means the call was accepted; failures are then reported only through the
        // callbacks.
        assertEquals(0, started);
        assertEquals(2, events.size());
        // The load callback fires before the error, even though no plugin context could be loaded.
        assertEquals("loaded", events.get(0));
        assertEquals("error -3 invokeMethod error when loadAndGetApplicationContext", events.get(1));
    }

    @Test
    public void openByNameOfUninstalledPluginIsNotHandled() throws RemoteException {
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        PluginInvokerInterface binder = (PluginInvokerInterface) service.onBind(null);

        // -1000000 is what invokeByName returns here for a package it cannot open.
        assertEquals(-1000000, binder.invokeByName("com.example.none", 0, null));
    }
}
