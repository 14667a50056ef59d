/*
 * Static facade for plugin calls. Context and process queries go to PluginManager, and the host's
 * ProcessCallback is created lazily by reflection and then cached. invokePlugin checks its
 * arguments and the install state, then reports one status synchronously, on the caller's thread;
 * a null callback is told nothing. The short overload forwards with no load callback, flag 0 and
 * no extras.
 */
package com.baidu.searchbox.plugin.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.callback.ProcessCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;

/**
 * Stand-in for the entry point of the plugin engine, which loads a plugin APK's code into the
 * host and calls a method of it. The engine is not part of this program: here a call is checked
 * and answered with the engine's status codes (InvokeCallback), but no plugin code is ever run.
 * Plugins run in the host's process only.
 */
public final class PluginInvoker {

    /** The call was malformed or is not supported. */
    public static final int STATUS_CODE_NOT_SUPPORT = -1;

    /** The plugin is not installed. */
    public static final int STATUS_CODE_NOT_INSTALL = -2;

    /** The plugin's code could not be loaded. */
    public static final int STATUS_CODE_LOAD_CLASS_ERROR = -3;

    /**
     * Cached once created; while no class is named or creation fails it stays null, and each call
     * looks it up again.
     */
    private static ProcessCallback sProcessCallback;

    private PluginInvoker() {
    }

    /**
     * Told once the plugin's context is loaded, before its method runs.
     */
    public interface LoadContextCallback {
        void onCallback();
    }

    public static Context getAppContext() {
        return PluginManager.getAppContext();
    }

    public static boolean isMainProcess() {
        return PluginManager.isMainProcess();
    }

    public static boolean supportMultiProcess() {
        return false;
    }

    /**
     * The host's ProcessCallback, the class named in the manifest meta-data
     * "aps.plugin.callback.process"; null when the host names none.
     */
    public static synchronized ProcessCallback getProcessCallback() {
        // Synchronized so that two threads cannot both create an instance. The named class needs
        // an accessible no-argument constructor and must implement ProcessCallback, because the
        // cast's ClassCastException is not caught here.
        if (sProcessCallback == null) {
            ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
            if (ai != null && ai.metaData != null) {
                String clsName = ai.metaData.getString("aps.plugin.callback.process");
                if (!TextUtils.isEmpty(clsName)) {
                    try {
                        sProcessCallback = (ProcessCallback) Class.forName(clsName).newInstance();
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                        // Outside debug builds a failure is silent and the method returns null.
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sProcessCallback;
    }

    /**
     * Reports a failed load (any code but 0) to the caller; a successful load reports later, with
     * the method's result.
     */
    public static void handleInvokePluginNativeCallback(int errorCode, InvokeCallback callback) {
        // Example: errorCode -2 calls onResult(-2, null); errorCode 0 or a null callback does
        // nothing.
        if (errorCode != 0 && callback != null) {
            callback.onResult(errorCode, null);
        }
    }

    public static void invokePlugin(Context context, String packageName, String methodName, String from,
            String params, InvokeCallback callback, InvokeListener[] listeners) {
        // Passes null for the load callback and the extras, and 0 for flag.
        invokePlugin(context, packageName, methodName, from, params, null, callback, listeners, 0, null);
    }

    public static void invokePlugin(Context context, String packageName, String methodName, String from,
            String params, LoadContextCallback loadCallback, InvokeCallback callback, InvokeListener[] listeners,
            int flag, Object[] extra) {
        int status;
        // Checks run in this order, so a null context reports -1 even for an installed package,
        // and isPackageInstalled is asked only once the arguments pass.
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(methodName)) {
            status = STATUS_CODE_NOT_SUPPORT;
        } else if (!MAPackageManager.getInstance(context).isPackageInstalled(packageName)) {
            status = STATUS_CODE_NOT_INSTALL;
        } else {
            // An installed package with valid arguments is reported as
            // STATUS_CODE_LOAD_CLASS_ERROR.
            status = STATUS_CODE_LOAD_CLASS_ERROR;
        }
        if (callback != null) {
            callback.onResult(status, null);
        }
    }

    /**
     * Would run a host method that a plugin process asked for; the host registers none here, so
     * every call fails as a missing method.
     */
    public static void invokeHostInMainProcess(int flag, String cmd, Class<?>[] paramTypes, Object[] args,
            String versionInfo, HostInvokeCallback callback) throws NoSuchMethodException, IllegalAccessException,
            java.lang.reflect.InvocationTargetException, PluginInvokeException {
        // cmd becomes the exception message, naming the host method that was asked for; callback
        // is never invoked.
        throw new NoSuchMethodException(cmd);
    }
}
