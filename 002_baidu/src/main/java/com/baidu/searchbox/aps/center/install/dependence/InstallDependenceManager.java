/*
 * Installs a target plugin together with the plugins it depends on, one dependency at a time, and
 * routes install state, progress and results back to listeners and callbacks registered under the
 * target's package name. installWithCallback loads the target's dependency list from PluginCache.
 * installWithDependences then starts the current head dependency through
 * PluginInstallStateController; each success removes that dependency and starts the next, and an
 * empty list leads to startInstall for the target itself. Each target has one
 * InstallCallbackAdapter and one InstallStateCallback, reused for every package installed on its
 * behalf. All shared maps are changed under the singleton's monitor, while controller and listener
 * calls run outside it. install and uninstall drop the cached list, then pause or cancel each
 * dependency before the target.
 */
package com.baidu.searchbox.aps.center.install.dependence;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.install.api.InstallOption;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.facade.InstallStateCallback;
import com.baidu.searchbox.aps.center.install.facade.PluginInstallStateController;
import com.baidu.searchbox.aps.center.install.manager.InstallStateManager;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. Every map below is keyed by the target plugin's package name, not by the
 * dependency currently being installed, and each put or remove on these maps happens while holding
 * this instance's monitor.
 */
public final class InstallDependenceManager {
    private Context context;

    // Map<目标插件的包名, List<PluginCache.Dependence>>
    private Map<String, List<PluginCache.Dependence>> dependenceLists;

    // Map<目标插件的包名, 当前正在安装的依赖>
    private Map<String, PluginCache.Dependence> primaryDependences;

    // Map<需要主动下载的目标插件的包名, List<PluginInstallCallback>>
    private Map<String, List<PluginInstallCallback>> installCallbacks;

    // Map<需要主动下载的目标插件的包名, InstallCallbackAdapter>
    private Map<String, InstallCallbackAdapter> installAdapters;

    // Map<目标插件的包名, InstallStateCallback>
    private Map<String, InstallStateCallback> dependenceListeners;

    // Map<pluginPackageName, InstallType>
    private Map<String, InstallType> installTypes;

    private static InstallDependenceManager instance;

    /**
     * The context passed on the first call fixes the application context for the process; contexts
     * passed on later calls are ignored.
     */
    public static InstallDependenceManager getInstance(Context context) {
        synchronized (InstallDependenceManager.class) {
            if (null == instance) {
                instance = new InstallDependenceManager(context);
            }
            return instance;
        }
    }

    private InstallDependenceManager(Context context) {
        // Keeping the application context rather than the caller's context stops the singleton
        // from holding a short-lived component for its whole lifetime.
        this.context = context.getApplicationContext();
        dependenceLists = new HashMap<String, List<PluginCache.Dependence>>();
        primaryDependences = new HashMap<String, PluginCache.Dependence>();

        installCallbacks = new HashMap<String, List<PluginInstallCallback>>();
        installAdapters = new HashMap<String, InstallCallbackAdapter>();

        dependenceListeners = new HashMap<String, InstallStateCallback>();

        installTypes = new HashMap<String, InstallType>();
    }

    /**
     * Pauses the target and every dependency still queued for it. The cached list and the
     * in-flight dependency are dropped under the lock, so a later installWithCallback reloads the
     * list from PluginCache and starts again from its first entry.
     */
    public void install(final String packageName, InstallOption option) {
        List<PluginCache.Dependence> resumeDependenceList = new ArrayList<PluginCache.Dependence>();
        synchronized (this) {
            if (option.installType == InstallType.FRONT_INSTALL_PLUGIN
                    || option.pauseType == PauseType.MANUAL_PAUSE_PLUGIN) {
                // setInstallType only overwrites an existing entry, so a package that was never
                // started through installWithCallback gets no install type here.
                setInstallType(packageName, InstallType.FRONT_INSTALL_PLUGIN);
            }

            // ---------数据清理----------
            if (dependenceLists != null && dependenceLists.containsKey(packageName)) {
                // The entries are copied out so that the pause calls below run after the monitor
                // has been released.
                List<PluginCache.Dependence> resumeDependences = dependenceLists.remove(packageName);
                for (PluginCache.Dependence dependenceDb : resumeDependences) {
                    resumeDependenceList.add(dependenceDb);
                }
            }
            // 只从缓存中清理
            if (primaryDependences != null && primaryDependences.containsKey(packageName)) {
                primaryDependences.remove(packageName);
            }
        }

        // ---------暂停依赖插件和主插件----------
        for (PluginCache.Dependence resumeDependenceDb : resumeDependenceList) {
            // Dependencies are paused first and the target last, each with no callback, so no
            // result is delivered for these pauses.
            PluginInstallStateController.getInstance(context).pauseInstall(resumeDependenceDb.packageName,
                    option, null);
        }

        PluginInstallStateController.getInstance(context).pauseInstall(packageName, option, null);
    }

    /**
     * Cancels in the same order as install pauses. Unlike install, only an explicit
     * FRONT_INSTALL_PLUGIN switches the type here, because the pause type is not checked.
     */
    public void uninstall(final String packageName, InstallOption option) {
        List<PluginCache.Dependence> cancelDependenceList = new ArrayList<PluginCache.Dependence>();
        synchronized (this) {
            if (option.installType == InstallType.FRONT_INSTALL_PLUGIN) {
                setInstallType(packageName, option.installType);
            }

            // ---------数据清理----------
            if (dependenceLists != null && dependenceLists.containsKey(packageName)) {
                List<PluginCache.Dependence> cancelDependences = dependenceLists.remove(packageName);
                for (PluginCache.Dependence dependenceDb : cancelDependences) {
                    cancelDependenceList.add(dependenceDb);
                }
            }
            // 只从缓存中清理
            if (primaryDependences != null && primaryDependences.containsKey(packageName)) {
                primaryDependences.remove(packageName);
            }
        }

        // ---------取消依赖插件和主插件----------
        for (PluginCache.Dependence cancelDependenceDb : cancelDependenceList) {
            PluginInstallStateController.getInstance(context).cancelInstall(
                    cancelDependenceDb.packageName, option, null);
        }

        PluginInstallStateController.getInstance(context).cancelInstall(packageName, option, null);
    }

    /**
     * Public entry point. A non-null callback is stored once per target and called when the whole
     * chain ends. If a list already exists for the target, an install is in progress: the only
     * change is a possible switch to front install, and the call resumes the recorded head
     * dependency. Otherwise a fresh list is built from PluginCache, and a null result there leaves
     * the list empty. Example: target A with dependencies [B, C] starts B first, while A with none
     * goes straight to startInstall.
     */
    public void installWithCallback(final String packageName, final InstallOption option,
            final PluginInstallCallback callback) {
        synchronized (this) {
            if (callback != null) {
                addInstallCallback(packageName, callback);
            }

            if (dependenceLists.containsKey(packageName)) {
                if (option.installType == InstallType.FRONT_INSTALL_PLUGIN) {
                    setInstallType(packageName, option.installType);
                }
            } else {
                List<PluginCache.Dependence> dependencies = new ArrayList<PluginCache.Dependence>();
                dependenceLists.put(packageName, dependencies);
                // The first request for a package records its install type. A later request can
                // only upgrade it to front; it can never turn it back to background.
                InstallType cachedInstallType = getInstallType(packageName);

                if (cachedInstallType == null) {
                    putInstallType(packageName, option.installType);
                } else if (option.installType == InstallType.FRONT_INSTALL_PLUGIN) {
                    setInstallType(packageName, option.installType);
                }
                List<PluginCache.Dependence> dependence = PluginCache.getInstance(packageName).getDependence(context);
                if (dependence != null) {
                    for (PluginCache.Dependence dehp : dependence) {
                        dependencies.add(dehp);
                    }
                }
            }
        }

        // This lookup runs after the monitor is released. A non-empty list means dependencies are
        // still pending; an empty one installs the target directly.
        List<PluginCache.Dependence> dependencies = dependenceLists.get(packageName);

        if (dependencies != null && dependencies.size() > 0) {
            installWithDependences(packageName, option);
        } else {
            startInstall(packageName, option);
        }
    }

    /**
     * Listeners are kept by PluginStateManager under the target's name, so they also receive the
     * events raised while its dependencies install.
     */
    public void registerStateListener(final String packageName, final PluginStateChangeListener listener) {
        PluginStateManager.getInstance(context).addListener(packageName, listener);
    }

    public void unregisterStateListener(final String packageName,
            final PluginStateChangeListener listener) {
        PluginStateManager.getInstance(context).removeListener(packageName, listener);
    }

    /*----------------------------------------------------------------------------------*/
    /*-----------------------------InstallDependenceManager私有方法----------------------*/
    /*----------------------------------------------------------------------------------*/

    private void updateInstallState(final String packageName, final String deliverPackageName) {
        // Runs when any package in the chain starts installing. The code becomes 23 if the target,
        // not the delivering package, has an install version of 0 or more, and 13 otherwise. For
        // background installs doNotOverride is true, so only defaultStates is updated and hidden
        // listeners are skipped.
        PluginCache cache = PluginCache.getInstance(packageName);
        int stateCode;
        boolean isInstalled = (cache.getInstallVersion(context) >= 0);
        boolean isBackgroundInstall = isBackgroundInstall(packageName);

        stateCode = isInstalled ? 23 : 13;
        // 1.更新内部状态
        PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode,
                isBackgroundInstall);
        // 2.通知监听器状态发生变化
        PluginStateManager.getInstance(context).notifyStateChanged(packageName,
                deliverPackageName, stateCode, isBackgroundInstall);
    }

    /**
     * Maps the controller's step codes to target state codes, chosen by whether the target is
     * installed: 2 gives 20 or 10 and also reports, 3 gives 22 or 12, 4 gives 21 or 11, and 5
     * gives 24 or 14. Codes 1 and unknown codes publish nothing. Stored download data is removed
     * after codes 1, 4 and 5 and kept after 2, 3 and unknown codes. Example: code 3 with the
     * target not installed saves and announces 12, and its progress data stays.
     */
    private void notifyStateTransition(final String packageName, final String deliverPackageName,
            int stateCode) {
        PluginCache cache = PluginCache.getInstance(packageName);

        RemoveDownloadDataState removeDownloadDataState = RemoveDownloadDataState.NEED_REMOVE;

        boolean isInstalled = (cache.getInstallVersion(context) >= 0);
        boolean isBackgroundInstall = isBackgroundInstall(packageName);

        switch (stateCode) {
            case 1:
                break;
            case 2:
                removeDownloadDataState = RemoveDownloadDataState.ALREADY_SAVED;
                // 数据上报
                PluginReportManager.getInstance(context).report(isBackgroundInstall ? 2 : 1,
                        deliverPackageName);
                // The incoming step code is overwritten here, so listeners only ever see the
                // mapped target codes.
                stateCode = isInstalled ? 20 : 10;

                // 1.更新内部状态
                PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode,
                        isBackgroundInstall);
                // 2.通知监听器状态发生变化
                PluginStateManager.getInstance(context).notifyStateChanged(packageName,
                        deliverPackageName, stateCode, isBackgroundInstall);
                break;
            case 3:
                removeDownloadDataState = RemoveDownloadDataState.ALREADY_SAVED;
                stateCode = isInstalled ? 22 : 12;

                // 1.更新内部状态
                PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode,
                        isBackgroundInstall);
                // 2.通知监听器状态发生变化
                PluginStateManager.getInstance(context).notifyStateChanged(packageName,
                        deliverPackageName, stateCode, isBackgroundInstall);
                break;
            case 4:
                stateCode = isInstalled ? 21 : 11;

                // 1.更新内部状态
                PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode,
                        isBackgroundInstall);
                // 2.通知监听器状态发生变化
                PluginStateManager.getInstance(context).notifyStateChanged(packageName,
                        deliverPackageName, stateCode, isBackgroundInstall);
                break;
            case 5:
                stateCode = isInstalled ? 24 : 14;

                // 1.更新内部状态
                PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode,
                        isBackgroundInstall);
                // 2.通知监听器状态发生变化
                PluginStateManager.getInstance(context).notifyStateChanged(packageName,
                        deliverPackageName, stateCode, isBackgroundInstall);
                break;
            default:
                removeDownloadDataState = RemoveDownloadDataState.ALREADY_SAVED;
                break;
        }

        if (removeDownloadDataState == RemoveDownloadDataState.NEED_REMOVE) {
            PluginStateManager.getInstance(context).removeDownloadData(packageName);
        }
    }

    /**
     * Progress is stored under the target's key, but data.packageName holds the package actually
     * downloading. A listener on A therefore learns that B is at currentBytes of totalBytes.
     */
    private void dispatchDownloadProgress(String packageName, String deliverPackageName,
            int currentBytes, int totalBytes, int speed) {
        boolean isBackgroundInstall = isBackgroundInstall(packageName);

        PluginInstallManager.DownloadProgressData data = new PluginInstallManager.DownloadProgressData();
        data.packageName = deliverPackageName;
        data.currentBytes = currentBytes;
        data.totalBytes = totalBytes;
        data.speed = speed;

        // 1.更新内部状态
        PluginStateManager.getInstance(context).setDownloadData(packageName, data);
        // 2.通知监听器状态发生变化
        PluginStateManager.getInstance(context).notifyDownloadUpdate(packageName,
                deliverPackageName, data, isBackgroundInstall);
    }

    /**
     * The callbacks are removed under the lock and invoked outside it. Each registered callback
     * therefore fires at most once per chain and may register again from inside onResult; if none
     * were registered, nothing happens.
     */
    private void dispatchInstallResult(String packageName, String deliverPackageName,
            int errorCode, String msg) {
        List<PluginInstallCallback> callbacks = null;
        synchronized (this) {
            if (installCallbacks.containsKey(packageName)) {
                // 数据清理
                callbacks = installCallbacks.remove(packageName);
            }
        }
        if (callbacks != null) {
            for (PluginInstallCallback tmp : callbacks) {
                tmp.onResult(deliverPackageName, errorCode, msg);
            }
        }
    }

    /**
     * Stores progress exactly as dispatchDownloadProgress does, but notifies no listener.
     */
    private void saveDownloadProgress(String packageName, String deliverPackageName,
                                      int currentBytes, int totalBytes, int speed) {
        // 存储下载信息
        PluginInstallManager.DownloadProgressData data = new PluginInstallManager.DownloadProgressData();
        data.packageName = deliverPackageName;
        data.currentBytes = currentBytes;
        data.totalBytes = totalBytes;
        data.speed = speed;
        PluginStateManager.getInstance(context).setDownloadData(packageName, data);
    }

    /**
     * 向Map中添加 PluginInstallCallback
     */
    private void addInstallCallback(String packageName, PluginInstallCallback callback) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName) || callback == null) {
                return;
            }

            List<PluginInstallCallback> callbacks = null;
            if (installCallbacks.containsKey(packageName)) {
                callbacks = installCallbacks.get(packageName);
            } else {
                callbacks = new ArrayList<PluginInstallCallback>();
                installCallbacks.put(packageName, callbacks);
            }
            // Duplicates are detected by reference, so passing the same callback object twice
            // keeps one entry. Distinct but equal objects are both kept.
            boolean isContain = false;
            for (PluginInstallCallback tmp : callbacks) {
                if (tmp == callback) {
                    isContain = true;
                    break;
                }
            }

            if (!isContain) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * 向Map中添加 /保存 InstallType，但是会覆盖掉原来保存的InstallType
     */
    private void putInstallType(String packageName, InstallType installType) {
        // Empty names and null types are ignored, in contrast to setInstallType, which also
        // ignores packages not yet tracked.
        synchronized (this) {
            if (TextUtils.isEmpty(packageName) || installType == null) {
                return;
            }
            installTypes.put(packageName, installType);
        }
    }

    /**
     * 更新Map中已有的 InstallType
     */
    private void setInstallType(String packageName, InstallType installType) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName) || installType == null) {
                return;
            }
            // Only a package already tracked by putInstallType can change type.
            if (installTypes.containsKey(packageName)) {
                installTypes.put(packageName, installType);

                // 转为前台安装时同步状态
                if (installType == InstallType.FRONT_INSTALL_PLUGIN) {
                    // While an install is in the background, its states go only to defaultStates.
                    // Syncing copies the latest one into stateOverrides, so the state view that
                    // hidden listeners rely on catches up at the moment of switching.
                    PluginStateManager.getInstance(context).syncStateOverride(packageName);
                }
            }
        }
    }

    /**
     * 从Map中移除 InstallType
     */
    private void removeInstallType(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            if (installTypes.containsKey(packageName)) {
                installTypes.remove(packageName);
            }
        }
    }

    /**
     * 通过插件的packageName获得 InstallType
     */
    private InstallType getInstallType(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            InstallType installType = null;
            if (installTypes.containsKey(packageName)) {
                installType = installTypes.get(packageName);
            }
            return installType;
        }
    }

    /**
     * A package with no recorded type counts as background, because null never equals
     * FRONT_INSTALL_PLUGIN.
     */
    private boolean isBackgroundInstall(String packageName) {
        return getInstallType(packageName) != InstallType.FRONT_INSTALL_PLUGIN;
    }

    /**
     * Starts or resumes the current head dependency. If a head dependency is already recorded, as
     * after a pause or a repeated request, it is reused; otherwise the first list entry becomes
     * the head. This way a success removes exactly the package that finished.
     */
    private void installWithDependences(final String packageName, final InstallOption option) {
        List<PluginCache.Dependence> dependencies = null;
        synchronized (this) {
            dependencies = dependenceLists.get(packageName);
        }
        // An empty or missing list means every dependency is done, so the target itself is
        // installed.
        if (dependencies == null || dependencies.size() <= 0) {
            startInstall(packageName, option);
            return;
        }
        PluginCache.Dependence dependence = null;
        synchronized (this) {
            if (primaryDependences.containsKey(packageName)) {
                dependence = primaryDependences.get(packageName);
            } else {
                dependence = dependencies.get(0);
                primaryDependences.put(packageName, dependence);
            }
        }

        String deliverPackageName = dependence.packageName;

        // Only this new option carries the dependency's extra data. The option kept by the adapter
        // for the target does not get it.
        InstallOption optionNew = new InstallOption(option);
        optionNew.dependenceExtra = dependence.extra;

        InstallCallbackAdapter callbackAdapter = getOrCreateInstallAdapter(packageName, option);

        InstallStateCallback listener = getDependenceListener(packageName);

        // The listener is registered under the dependency's name, yet its callbacks still update
        // the target's state, because the listener captures the target's package name.
        InstallStateManager.getInstance(context).addListener(deliverPackageName, listener);

        PluginInstallStateController.getInstance(context).startInstall(deliverPackageName,
                optionNew, callbackAdapter);
    }

    /**
     * Final step of the chain. The same shared adapter and listener are used, this time registered
     * under the target's own name.
     */
    private void startInstall(String packageName, InstallOption option) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallDependenceManager", "handleStartInstall: packageName=" + packageName + ", option="
                    + option.toString());
        }

        InstallCallbackAdapter callbackAdapter = getOrCreateInstallAdapter(packageName, option);

        InstallStateCallback listener = getDependenceListener(packageName);

        InstallStateManager.getInstance(context).addListener(packageName, listener);

        PluginInstallStateController.getInstance(context).startInstall(packageName, option,
                callbackAdapter);
    }

    /**
     * Returns the target's single adapter. A repeated request merges its option into the existing
     * adapter instead of creating another one. The adapter's onResult drives the chain: it moves
     * on to the next dependency, or it ends the chain and clears all per-target data.
     */
    private InstallCallbackAdapter getOrCreateInstallAdapter(final String packageName,
            final InstallOption option) {
        synchronized (this) {
            InstallCallbackAdapter installAdapter = installAdapters.get(packageName);
            if (installAdapter != null) {
                installAdapter.mergeOption(option);
            } else {
                installAdapter = new InstallCallbackAdapter(option) {
                    @Override
                    public void onResult(String deliverPackageName, int result, String msg) {
                        InstallStateCallback listener = getDependenceListener(packageName);

                        // The listener for the package that just finished is detached before the
                        // next install registers it under another name.
                        InstallStateManager.getInstance(context).removeListener(
                                deliverPackageName, listener);

                        // 依赖插件安装成功，继续安装下一个依赖
                        if (!TextUtils.equals(packageName, deliverPackageName)
                                && result == 1) {
                            // This locks the manager, so it excludes the manager's own
                            // synchronized blocks.
                            synchronized (InstallDependenceManager.this) {
                                List<PluginCache.Dependence> dependencies = dependenceLists
                                        .get(packageName);
                                // A missing list means install or uninstall dropped it in the
                                // meantime. The chain then stops here without delivering a result.
                                if (dependencies == null) {
                                    return;
                                }
                                int index = -1;
                                for (int i = 0; i < dependencies.size(); i++) {
                                    PluginCache.Dependence cehp = dependencies.get(i);
                                    if (cehp != null
                                            && TextUtils.equals(cehp.packageName, deliverPackageName)) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0) {
                                    dependencies.remove(index);
                                }

                                // Clearing the head makes installWithDependences take the new
                                // first entry rather than resuming the finished one.
                                primaryDependences.remove(packageName);
                            }
                            // getOption returns the option as merged so far, so a switch to front
                            // made mid-chain carries over to the next install.
                            installWithDependences(packageName, getOption());
                        } else {
                            // ---------同步插件状态----------
                            syncPluginState(packageName);
                            // ---------通知安装结果----------
                            dispatchInstallResult(packageName, deliverPackageName, result, msg);
                            // ---------数据清理----------
                            synchronized (InstallDependenceManager.this) {
                                // dependenceListeners is not cleared here, so a later install of
                                // the same target reuses its listener.
                                removeInstallType(packageName);
                                dependenceLists.remove(packageName);
                                primaryDependences.remove(packageName);
                                installAdapters.remove(packageName);
                            }
                        }
                    }
                };
                installAdapters.put(packageName, installAdapter);
            }
            return installAdapter;
        }
    }

    /**
     * Recomputes the target's state from PluginCache versions and publishes it with doNotOverride
     * false, so hidden listeners are notified too.
     */
    private void syncPluginState(final String packageName) {
        int stateCode = PluginStateManager.getInstance(context).computeState(packageName);

        PluginStateManager.getInstance(context).setStateOverride(packageName, stateCode, false);

        PluginStateManager.getInstance(context).notifyStateChanged(packageName, packageName,
                stateCode, false);
    }

    private InstallStateCallback getDependenceListener(final String packageName) {
        synchronized (this) {
            // 为每个插件只创建一个listener，用以接收插件安装过程中的各种回调信息
            if (dependenceListeners.containsKey(packageName)) {
                return dependenceListeners.get(packageName);
            } else {
                // Every callback forwards to a helper with the captured target name.
                // onInstallStart publishes 23 or 13, onInstallProgress maps step codes,
                // onInstallResult stores and announces byte progress, and onInstallError only
                // stores byte progress.
                InstallStateCallback listener = new InstallStateCallback() {
                    @Override
                    public void onInstallStart(final String deliverPackageName) {
                        if (BaseConfiger.isDebug()) {
                            Log.d("PluginInstallDependenceManager", "getDependenceListener onCheckNetStart: packageName=" +
                                    deliverPackageName);
                        }
                        updateInstallState(packageName, deliverPackageName);
                    }

                    @Override
                    public void onInstallProgress(String deliverPackageName, int stateCode) {
                        if (BaseConfiger.isDebug()) {
                            Log.d("PluginInstallDependenceManager", "getDependenceListener onStateChangeBefore: packageName=" +
                                    deliverPackageName + ", toStateCode=" + stateCode);
                        }
                        notifyStateTransition(packageName, deliverPackageName, stateCode);
                    }

                    @Override
                    public void onInstallResult(String deliverPackageName, int currentBytes, int totalBytes,
                                                int speed) {
                        dispatchDownloadProgress(packageName, deliverPackageName, currentBytes, totalBytes, speed);
                    }

                    @Override
                    public void onInstallError(String deliverPackageName, int currentBytes, int totalBytes,
                                               int speed) {
                        saveDownloadProgress(packageName, deliverPackageName, currentBytes, totalBytes,
                                speed);
                    }
                };
                dependenceListeners.put(packageName, listener);
                return listener;
            }
        }
    }

    /**
     * Records whether notifyStateTransition should drop the target's stored download progress once
     * the switch has finished.
     */
    private enum RemoveDownloadDataState {
        NEED_REMOVE,
        ALREADY_SAVED
    }

    /**
     * Callbacks built from this class share one option object, which mergeOption updates in place;
     * subclasses supply onResult.
     */
    public static abstract class InstallCallbackAdapter implements PluginInstallCallback {

        private InstallOption option;

        public InstallCallbackAdapter(InstallOption option) {
            this.option = option;
        }

        public InstallOption getOption() {
            return option;
        }

        /**
         * Only upgrades the option, never downgrades it: a front install type and a manual resume
         * type are copied into the held option, and all other fields stay unchanged. A null
         * option, or the very object already held, is ignored.
         */
        public void mergeOption(InstallOption option) {
            if (option == null || this.option == option) {
                return;
            }

            // 前台安装
            if (option.installType == InstallType.FRONT_INSTALL_PLUGIN) {
                this.option.installType = option.installType;
            }

            if (option.resumeType == ResumeType.MANUAL_RESUME_PLUGIN) {
                this.option.resumeType = option.resumeType;
            }
        }

    }

}
