/*
 * Records the package of the last resumed plugin activity in a volatile field of one eagerly
 * created singleton. notifyPluginActivityResumed writes the field directly when already in the
 * main process. Otherwise it sends the package as a command over PluginProcessManager's host
 * connection.
 */
package com.baidu.searchbox.aps.invoker.dispatch;

import android.os.RemoteException;
import android.util.Log;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.invoker.process.PluginInvokerInterface;
import com.baidu.searchbox.aps.invoker.process.PluginProcessManager;
import com.baidu.searchbox.aps.invoker.process.PluginProcessUtils;
import com.baidu.searchbox.plugin.api.PluginInvoker;

/**
 * Keeps, in the main process, which plugin's activity came to the front last; a plugin process
 * tells the main process through the host service.
 */
public final class ResumedPluginTracker {

    private static final String TAG = "ResumedPluginTracker";
    private static final ResumedPluginTracker INSTANCE = new ResumedPluginTracker();

    /**
     * Volatile so a read on any thread sees the latest write. Each resume overwrites it, and it
     * stays null until the first one.
     */
    private volatile String lastResumedPlugin;

    private ResumedPluginTracker() {
    }

    public static ResumedPluginTracker getInstance() {
        return INSTANCE;
    }

    public void onPluginActivityResumed(String packageName) {
        lastResumedPlugin = packageName;
    }

    /**
     * @return the package of the plugin activity resumed last, or null
     */
    public String getLastResumedPlugin() {
        return lastResumedPlugin;
    }

    /**
     * Called in a plugin process: passes the package to the main process once the host service is
     * bound.
     */
    public static void notifyPluginActivityResumed(final String packageName) {
        if (PluginInvoker.isMainProcess()) {
            getInstance().onPluginActivityResumed(packageName);
            return;
        }
        PluginProcessManager.Task task = new PluginProcessManager.Task() {
            @Override
            public void execute() {
                // getHostService is null when the host connection is not up when the task runs;
                // the notice is then dropped without a retry.
                PluginInvokerInterface host = PluginProcessManager.getInstance(PluginInvoker.getAppContext()).getHostService();
                if (host == null) {
                    return;
                }
                try {
                    host.dispatchCommand(packageName);
                } catch (RemoteException e) {
                    // A failed remote call is only logged, and only in debug builds.
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "notifyPluginActivityResumed", e);
                    }
                }
            }
        };
        // The task runs here only when ensureHostServiceBound returns true.
        if (PluginProcessUtils.ensureHostServiceBound(task)) {
            task.execute();
        }
    }
}
