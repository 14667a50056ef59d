/*
 * Singleton facade over the plugin framework: each method logs, then forwards to
 * PluginInstallManager, MAPackageManager, PluginInitManager, PluginGroupManager, PluginNetManager,
 * PluginManager or PluginInvoker, and the class keeps no state besides its instance. Most methods
 * first call apsAvailable and, below Android 4.1, return false, null or nothing without touching
 * the framework. Both cancelInstall and both pauseInstall overloads, the uninstall overload taking
 * isManual, and the seven-argument invokePlugin skip that check and always forward. doInitAsync
 * runs doInit on its own looper thread.
 */
package com.baidu.hi.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.plugin.utils.Utils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.megapp.install.IInstallCallBack;
import com.baidu.megapp.pm.MAPackageInfo;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.api.PluginUninstallCallback;
import com.baidu.searchbox.aps.center.net.manager.PluginNetManager;
import com.baidu.searchbox.aps.center.ui.center.PluginCenterActivity;
import com.baidu.searchbox.aps.center.ui.detail.PluginDetailActivity;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;
import com.baidu.searchbox.plugin.api.PluginInvoker;
import com.baidu.searchbox.plugin.api.PluginInvoker.LoadContextCallback;

/**
 * Wrapper of the APS plugin managers.
 */
public class HiPluginAPIManager {
    private static final String TAG = "HiPluginAPIManager";

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads; the second null check inside the lock stops two racing threads from each
     * creating one.
     */
    private static volatile HiPluginAPIManager mInstance = null;

    public static HiPluginAPIManager getInstance() {
        if (null == mInstance) {
            synchronized (HiPluginAPIManager.class) {
                if (null == mInstance) {
                    mInstance = new HiPluginAPIManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * android 4.1以上版本才有插件机制
     *
     * @return boolean
     */
    private boolean apsAvailable() {
        // JELLY_BEAN is API 16, Android 4.1; any lower SDK reports the framework as unavailable.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when unavailable; otherwise it returns whatever the install manager reports
     * for adding the listener on pkgName.
     */
    public boolean addStateChangeListener(Context context, String pkgName, PluginStateChangeListener listener) {
        if (!apsAvailable()) {
            return false;
        }
        LogUtil.APSD(TAG, "--- addStateChangeListener ---" + pkgName);
        return PluginInstallManager.getInstance(context).addStateChangeListener(pkgName, listener);
    }
    /**
     * Cancels the pending install of pkgName through the install manager and returns its result;
     * the overload below also passes the isManual flag through.
     */
    public boolean cancelInstall(Context context, String pkgName) {
        LogUtil.APSD(TAG, "--- cancelInstall ---" + pkgName);
        return PluginInstallManager.getInstance(context).cancelInstall(pkgName);
    }
    public boolean cancelInstall(Context context, String pkgName, boolean isManual) {
        LogUtil.APSD(TAG, "--- cancelInstall ---" + pkgName + " isManual: " + isManual);
        return PluginInstallManager.getInstance(context).cancelInstall(pkgName, isManual);
    }
    public boolean pauseInstall(Context context, String pkgName) {
        LogUtil.APSD(TAG, "--- pauseInstall ---" + pkgName);
        return PluginInstallManager.getInstance(context).pauseInstall(pkgName);
    }
    public boolean pauseInstall(Context context, String pkgName, boolean isManual) {
        LogUtil.APSD(TAG, "--- pauseInstall ---" + pkgName + " isManual: " + isManual);
        return PluginInstallManager.getInstance(context).pauseInstall(pkgName, isManual);
    }
    public boolean removeStateChangeListener(Context context, String pkgName,
                                             PluginStateChangeListener listener) {
        if (!apsAvailable()) {
            return false;
        }
        LogUtil.APSD(TAG, "--- removeStateChangeListener ---" + pkgName);
        return PluginInstallManager.getInstance(context).removeStateChangeListener(pkgName, listener);
    }
    /**
     * The two startInstall overloads differ only in the isManual flag; both return false without
     * starting anything when the SDK check fails.
     */
    public boolean startInstall(Context context, String pkgName, PluginInstallCallback installCallback) {
        if (!apsAvailable()) {
            return false;
        }
        LogUtil.APSD(TAG, "--- startInstall ---" + pkgName);
        return PluginInstallManager.getInstance(context).startInstall(pkgName, installCallback);
    }
    public boolean startInstall(Context context, String pkgName, boolean isManual, PluginInstallCallback installCallback) {
        if (!apsAvailable()) {
            return false;
        }
        LogUtil.APSD(TAG, "--- startInstall ---" + pkgName + " isManual: " + isManual);
        return PluginInstallManager.getInstance(context).startInstall(pkgName, isManual, installCallback);
    }
    /**
     * Deprecated path through MAPackageManager.installBuildinApk by package name; the overload
     * below installs the APK file at the given path instead.
     */
    @Deprecated
    public void startInstallFromLocal(Context context, String pkgName, IInstallCallBack installCallBack) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- startInstallFromLocal ---");
        MAPackageManager.getInstance(context).installBuildinApk(pkgName, installCallBack);
    }
    @Deprecated
    public void startInstallFromLocal(Context context, String pkgName, String soPath, IInstallCallBack installCallback) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- startInstallFromLocal ---");
        MAPackageManager.getInstance(context).installApkFile(pkgName, soPath, installCallback);
    }
    /**
     * Uninstalls pkgName through the install manager and returns its result, or false when
     * unavailable.
     */
    public boolean uninstall(Context context, String pkgName, PluginUninstallCallback uninstallCallback) {
        if (!apsAvailable()) {
            return false;
        }
        LogUtil.APSD(TAG, "--- uninstall ---" + pkgName);
        return PluginInstallManager.getInstance(context).uninstall(pkgName, uninstallCallback);
    }
    public boolean uninstall(Context context, String pkgName, boolean isManual, PluginUninstallCallback uninstallCallback) {
        LogUtil.APSD(TAG, "--- uninstall ---" + pkgName + " isManual: " + isManual);
        return PluginInstallManager.getInstance(context).uninstall(pkgName, isManual, uninstallCallback);
    }

    /**
     * Runs initialization on the calling thread; initCallback is never passed on when the SDK
     * check fails.
     */
    public void doInit(Context context, PluginInitManager.InitCallback initCallback) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- doInit ---");
        PluginInitManager.getInstance(context).doInit(initCallback);
    }
    public void doInitAsync(Context context, PluginInitManager.InitCallback initCallback) {
        if (!apsAvailable()) {
            return;
        }
        // A dedicated thread named init_local_plugin runs doInit. Looper.prepare gives it a
        // message queue, so code in init that needs a Looper on the current thread works, and
        // Looper.loop then keeps the thread alive processing messages until its looper quits.
        Thread initPlugins = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        HiPluginAPIManager.getInstance().doInit(mContext, mInitCallback);
                        Looper.loop();
                    }

                    private Context mContext;
                    private PluginInitManager.InitCallback mInitCallback;
                    // Copies the context and callback into the Runnable's fields and returns it,
                    // so the anonymous class is configured inline before the Thread is built.
                    public Runnable init(Context context, PluginInitManager.InitCallback initCallback) {
                        mContext = context;
                        mInitCallback = initCallback;
                        return this;
                    }
                }
                    .init(context, initCallback)
        , "init_local_plugin");
        initPlugins.start();
    }

    /**
     * Deprecated lookup through MAPackageManager; null when unavailable.
     */
    @Deprecated
    public MAPackageInfo getPackageInfo(Context context, String pkgName) {
        if (!apsAvailable()) {
            return null;
        }
        LogUtil.APSD(TAG, "--- getPackageInfo ---");
        return MAPackageManager.getInstance(context).getPackageInfo(pkgName);
    }

    /**
     * 根据packageName获取Plugin信息
     */
    public Plugin getPluginInfo(Context context, String packageName) {
        if (!apsAvailable()) {
            return null;
        }

        LogUtil.APSD(TAG, "---getPluginInfo-- packageName" + packageName);
        PluginGroupManager.PluginGroup pluginGroup = PluginGroupManager.getAllPluginGroup(context).get(packageName);
        LogUtil.APSD(TAG, "---getPluginInfo-- groupMap" + pluginGroup);

        Plugin plugin = null;
        if (pluginGroup != null) {
            LogUtil.APSD(TAG, "---getPluginInfo-- installPlugin" + pluginGroup.installPlugin);

            // An installed plugin is preferred over a pending update; with neither, or with no
            // group for the name, the result is null.
            if (pluginGroup.installPlugin != null) {
                plugin = pluginGroup.installPlugin;
            } else if (pluginGroup.updatePlugin != null) {
                plugin = pluginGroup.updatePlugin;
            }
        }
        LogUtil.APSD(TAG, "---getPluginInfo-- plugin" + plugin);
        return plugin;
    }

    public void addUpdateListener(Context context, PluginNetManager.UpdateListener updateListener) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- addUpdateListener ---");
        PluginNetManager.getInstance(context).addUpdateListener(updateListener);
    }
    /**
     * targetVersion goes to setVersionDiff before PluginManager.init runs, and debug mode is then
     * set from Utils.DEBUG.
     */
    public void init(Context context, int targetVersion) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- init ---");
        PluginManager.setVersionDiff(targetVersion);
        PluginManager.init(context, true);
        PluginManager.setDebug(Utils.DEBUG);
    }
    public void invokePlugin(Context context, String pkgName, String className, String uri,
                             String apsVer, InvokeCallback callback, InvokeListener[] listeners) {
        LogUtil.APSD(TAG, "--- invokePlugin ---" + pkgName);
        PluginInvoker.invokePlugin(
                context, pkgName, className, uri, apsVer, callback, listeners);

    }
    /**
     * Full overload adding nextUri, a LoadContextCallback, a retry count and signature objects;
     * when unavailable it returns without invoking, so neither callback is passed on.
     */
    public void invokePlugin(Context context, String pkgName, String className, String uri,
                             String nextUri, LoadContextCallback loadCB, InvokeCallback callback,
                             InvokeListener[] listeners, int retryTimes, Object[] signature) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- invokePlugin ---" + pkgName + " " + className);
        PluginInvoker.invokePlugin(context, pkgName, className, uri, nextUri,
                loadCB, callback, listeners, retryTimes, signature);
    }
    public void removeUpdateListener(Context context, PluginNetManager.UpdateListener updateListener) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- removeUpdateListener ---");
        PluginNetManager.getInstance(context).removeUpdateListener(updateListener);
    }
    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so context is expected to be an Activity; the
     * detail screen below is started the same way.
     */
    public void startPluginCenterActivity(Context context) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- startPluginCenterActivity ---");
        Intent intent = new Intent(context, PluginCenterActivity.class);
        context.startActivity(intent);
    }

    public void startPluginDetailActivity(Context context) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- startPluginDetailActivity ---");
        Intent intent = new Intent(context, PluginDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Triggers PluginNetManager.updateNetData on the same manager that addUpdateListener registers
     * listeners with.
     */
    public void updateNetData(Context context) {
        if (!apsAvailable()) {
            return;
        }
        LogUtil.APSD(TAG, "--- updateNetData ---");
        PluginNetManager.getInstance(context).updateNetData();
    }
}
