/*
 * Each broadcast builds a new instance of the plugin's receiver, so no receiver state carries from
 * one broadcast to the next through this path.
 */
package com.baidu.megapp.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.megapp.ProxyEnvironment;
import com.baidu.megapp.util.LocalLogTracker;

/**
 * The host receiver that hands a broadcast meant for a plugin's receiver to it
 * (ProxyEnvironment.remapReceiverIntent sends those here): the plugin's receiver class, named in
 * the intent, is made with the plugin's class loader and given the broadcast. A broadcast for a
 * plugin that isn't loaded is dropped.
 */
public class BroadcastReceiverProxy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("megapp_extra_target_pacakgename");
        String receiverName = intent.getStringExtra("megapp_extra_target_receiver");
        // All three conditions are checked before the environment is touched, so a missing extra
        // or an unloaded plugin only logs and returns.
        if (packageName == null || receiverName == null || !ProxyEnvironment.isLoaded(packageName)) {
            LocalLogTracker.log("MegLocalLogTracker", "BroadcastReceiverProxy dropped broadcast for "
                    + receiverName + " of " + packageName);
            return;
        }
        try {
            ClassLoader loader = ProxyEnvironment.getEnvironment(packageName).getPluginClassLoader();
            // The receiver class needs a public no-argument constructor; a missing class or failed
            // construction lands in the catch below.
            BroadcastReceiver receiver = (BroadcastReceiver) loader.loadClass(receiverName).newInstance();
            // Set before the receiver reads its extras, so the plugin's Parcelable types unmarshal
            // with the plugin's loader.
            intent.setExtrasClassLoader(loader);
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            LocalLogTracker.log("MegLocalLogTracker", "BroadcastReceiverProxy " + receiverName + " of "
                    + packageName + " Exception:" + e);
        }
    }
}
