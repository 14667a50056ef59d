/*
 * Static helpers that answer process questions through PluginInvoker and start binding of the
 * plugin-process and host-process services through the shared PluginProcessManager instance. The
 * ensure methods return true only when the service is already bound. Otherwise they start binding
 * with the given callback and return false, so the caller must continue its work from that
 * callback.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.content.Context;

import com.baidu.megapp.ma.Util;
import com.baidu.searchbox.plugin.api.PluginInvoker;

public final class PluginProcessUtils {

    public static boolean isMultiProcessSupported() {
        return PluginInvoker.supportMultiProcess();
    }

    public static boolean isProcessMatched(Context context, String processName) {
        boolean isUseExt = Util.isUseExt(context, processName);
        return isUseExt == PluginInvoker.isMainProcess();
    }

    public static boolean ensureServiceBound(PluginProcessManager.ServiceCallback callback) {
        if (!PluginProcessManager.getInstance(PluginInvoker.getAppContext()).isBound()) {
            PluginProcessManager.getInstance(PluginInvoker.getAppContext()).bindService(callback);
            return false;
        } else {
            return true;
        }
    }

    public static boolean ensureHostServiceBound(PluginProcessManager.ServiceCallback callback) {
        if (!PluginProcessManager.getInstance(PluginInvoker.getAppContext()).isHostBound()) {
            PluginProcessManager.getInstance(PluginInvoker.getAppContext()).bindHostService(callback);
            return false;
        } else {
            return true;
        }
    }
}
