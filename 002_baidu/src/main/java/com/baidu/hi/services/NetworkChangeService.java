/*
 * Keeps the process at service priority while it runs. It follows connectivity broadcasts, from
 * registration in onCreate to unregistration in onDestroy, and logs only a change between
 * connected and not connected. It is start-only: onBind returns null and a killed process is not
 * restarted.
 */
package com.baidu.hi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;

/**
 * Started when a file transfer begins: it keeps the process at service priority while files
 * move, and follows the connection, logging each loss and return so a stalled transfer can be
 * told from a lost network.
 */
public class NetworkChangeService extends Service {

    private static final String TAG = "NetworkChangeService";

    /**
     * The last known state, seeded in onCreate before the receiver is registered, so that a
     * broadcast matching it logs nothing.
     */
    private boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = NetworkUtil2.isNetworkAvailable();
            // Only a change of the answer is logged; repeated broadcasts with the same state stay
            // quiet.
            if (now != connected) {
                connected = now;
                LogUtil.i(TAG, now ? "network back" : "network lost");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        connected = NetworkUtil2.isNetworkAvailable();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until it
        // is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; the receiver must not outlive the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }
}
