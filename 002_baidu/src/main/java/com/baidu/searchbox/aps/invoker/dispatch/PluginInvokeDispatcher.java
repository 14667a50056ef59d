/*
 * Routes a plugin report event to where it can be recorded. In a secondary process with
 * multi-process support, it builds a task that calls reportEvent on the host service with the same
 * arguments. Otherwise it reports directly through PluginReportManager in this process.
 */
package com.baidu.searchbox.aps.invoker.dispatch;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.invoker.process.PluginInvokerInterface;
import com.baidu.searchbox.aps.invoker.process.PluginProcessManager;
import com.baidu.searchbox.aps.invoker.process.PluginProcessUtils;
import com.baidu.searchbox.plugin.api.PluginInvoker;

public class PluginInvokeDispatcher {
    public static void dispatchInvoke(final Context context, final int type, final String packageName, final String methodName,
                                      final String from, final int flag, final Object[] args, final boolean isSync) {
        // Outside the main process, forward the call to the host service
        if (PluginProcessUtils.isMultiProcessSupported() && !PluginInvoker.isMainProcess()) {
            PluginProcessManager.Task task = new PluginProcessManager.Task() {
                @Override
                public void execute() {
                    try {
                        // A null host service or a RemoteException drops the event silently; the
                        // exception's stack trace is printed only in debug builds.
                        PluginInvokerInterface invoker = PluginProcessManager.getInstance(context).getHostService();
                        if (invoker != null) {
                            invoker.reportEvent(type, packageName, methodName, from, flag, args, isSync);
                        }
                    } catch (RemoteException e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The task runs immediately only when ensureHostServiceBound returns true; when it
            // returns false, it is not executed here.
            if (PluginProcessUtils.ensureHostServiceBound(task)) {
                task.execute();
            }
            // The remote path does not check for empty names here, unlike the local path.
            return;
        }
        invokeLocally(context, type, packageName, methodName, from, flag, args, isSync);
    }

    public static void invokeLocally(final Context context, final int type, final String packageName, final String methodName,
                                     final String from, final int flag, final Object[] args, final boolean isSync) {
        // Events missing a package or method name are silently ignored and never reported.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(methodName)) {
            return;
        }
        PluginReportManager.getInstance(context).report(type, packageName, methodName, from, flag, args, isSync);
    }
}
