/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.api;

import android.content.Context;
import android.content.Intent;

import com.baidu.megapp.PluginRegistry;

/**
 * Every callback here runs synchronously on the calling thread, before the method returns, and
 * always with a failure code.
 */
public final class TargetActivator {

    /** The error every load reports: the plugin is not installed. */
    public static final int ERROR_NOT_INSTALLED = -1;

    private TargetActivator() {
    }

    /**
     * Neither context nor packageName is checked; a null callback turns the call into a no-op.
     */
    public static void loadTarget(Context context, String packageName, INewTargetLoadedCallBack callback) {
        if (callback != null) {
            callback.onTargetLoaded(packageName, ERROR_NOT_INSTALLED);
        }
    }

    /**
     * Reports failure with a null class loader at once; a null callback does nothing.
     */
    public static void loadAndGetClassLoader(Context context, String packageName, INewGetClassLoaderCallback callback) {
        if (callback != null) {
            callback.onGetClassLoaderCallback(ERROR_NOT_INSTALLED, null);
        }
    }

    public static void loadAndApplicationContext(Context context, String packageName, INewGetContextCallBack callback) {
        if (callback != null) {
            callback.onGetTargetApplicationContext(ERROR_NOT_INSTALLED, null);
        }
    }

    /**
     * Would start the plugin activity that the intent names; with no plugin loaded, nothing starts.
     */
    public static void loadTargetAndRun(Context context, Intent intent, boolean simpleMode) {
        // The intent must not be null. A component-less intent gives a null package name, which
        // loadTarget accepts, and simpleMode is not read.
        PluginRegistry.loadTarget(context, intent.getComponent() == null ? null : intent.getComponent().getPackageName());
    }

    public static void loadTargetAndRun(Context context, Intent intent, ILoadingViewCreator creator) {
        // Behaves like the boolean overload with simpleMode false; creator is not read.
        loadTargetAndRun(context, intent, false);
    }

    public static void loadTargetAndRun(Context context, String packageName, boolean force, ILoadingViewCreator creator) {
        // Neither force nor creator is read; the name goes straight to PluginRegistry.loadTarget.
        PluginRegistry.loadTarget(context, packageName);
    }
}
