/*
 * Holds a message and a duration and, when run, shows them as a toast with the host app context.
 */
package com.baidu.searchbox.aps.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.searchbox.aps.base.PluginManager;

/**
 * Shows a toast with the host's context; posted to the main thread.
 */
public class ToastRunnable implements Runnable {

    private final String msg;
    private final int duration;

    public ToastRunnable(String msg, int duration) {
        this.msg = msg;
        this.duration = duration;
    }

    @Override
    public void run() {
        Context context = PluginManager.getAppContext();
        // With no context yet there is no toast, and the message is dropped silently.
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
