/*
 * restart looks up the host's own launch intent, starts it as a fresh task and then kills the
 * current process.
 */
package com.baidu.searchbox.aps.center.restart;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.baidu.searchbox.aps.base.PluginManager;

/**
 * Restarts the program so that a newly installed plugin version is the one loaded: the launch
 * screen starts in a new task and this process ends.
 */
public final class PluginActivityManager {

    private PluginActivityManager() {
    }

    public static void restart(String packageName) {
        Context context = PluginManager.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A host without a launcher activity cannot be restarted this way, so the process is left
        // running.
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launch);
        // The kill comes after startActivity, so the launch request has already been handed to the
        // system.
        Process.killProcess(Process.myPid());
    }
}
