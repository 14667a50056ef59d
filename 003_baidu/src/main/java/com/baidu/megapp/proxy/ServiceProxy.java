/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. A plugin service (MAService) is only a base type here, so
 * this host service has none to run: each start is logged and the service stops.
 */
package com.baidu.megapp.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.megapp.util.LocalLogTracker;

/**
 * The host service that plugin services run in (ProxyEnvironment.remapStartServiceIntent sends
 * their intents here).
 */
public class ServiceProxy extends Service {

    /**
     * Returns no binder, so binding to this service never yields an interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform may deliver a null intent, so the extras are read only when an intent is
        // present; the stop below runs either way.
        if (intent != null) {
            LocalLogTracker.log("MegLocalLogTracker", "ServiceProxy cannot run plugin service "
                    + intent.getStringExtra("megapp_extra_target_service") + " of "
                    + intent.getStringExtra("megapp_extra_target_pacakgename"));
        }
        // Stopping by startId ends the service only if no later start has arrived.
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
