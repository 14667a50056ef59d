/*
 * Installs the preset plugin APKs bundled in the app's assets the first time each host app version
 * runs, and tracks progress for each plugin and for the whole set. Construction through the
 * singleton getter first runs a host data export when no export version is stored, then loads the
 * preset list only when the stored preset host version is lower than the current app version.
 * doInit(InitCallback) walks every loaded preset through the per-plugin doInit, which marks it
 * INITING and then either installs it from assets or records it as not installed. Every outcome
 * ends in handleInited, which marks the plugin INITED, notifies callbacks and, once all presets
 * are INITED, stores the host version and hands onFinish to the registered callbacks. The state
 * map, global state and callback list are guarded by this instance's monitor.
 */
package com.baidu.searchbox.aps.center.init.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.install.IInstallCallBack;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.megapp.util.MegUtils;
import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.callback.PresetCallback;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.center.init.manager.config.PresetPlugin;
import com.baidu.searchbox.aps.center.install.manager.InstallState;
import com.baidu.searchbox.aps.center.install.manager.InstallStateManager;
import com.baidu.searchbox.aps.center.ui.center.PluginCenterDataManager;
import com.baidu.searchbox.aps.net.base.DeviceInfoHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 默认插件 - 初始化
 */
public class PluginInitManager {

    private static final String TAG = "PluginInitManager";

    /** 默认插件数据目录 */
    private static final String PRESET_PLUGIN_DIR = "megapp";
    /** 默认插件后缀 */
    private static final String PRESET_PLUGIN_SUFFIX = ".apk";

    /** SharedPreference Key - 默认插件宿主版本号 */
    private static final String SP_PRESET_HOST_VERSION = "aps_preset_host_version";
    /** 默认宿主版本号 */
    private static final int DEFAULT_HOST_VERSION = 0;

    /** SharedPreference Key - 数据同步宿主版本号 */
    private static final String SP_EXPORT_DATA_HOST_VERSION = "aps_export_data_host_version";

    /**
     * Created lazily by getInstance; only the first caller's context is used, and creating it runs
     * initPreset.
     */
    private static PluginInitManager sInstance;

    /** 上下文 */
    private Context mAppContext;
    /** 所有默认插件列表 */
    private Map<String, PresetPlugin> mPresetPluginMap;

    /** 全局状态 */
    private InitState mState = InitState.NONE;
    /** 单个状态记录 */
    private Map<String, InitState> mStateMap;

    /**
     * Callbacks waiting for progress events; created by addCallback and set back to null by
     * notifyFinish, so each finish empties it.
     */
    private List<InitCallback> mInitList;

    /**
     * Used both for the overall run (mState) and for each package in mStateMap; a package missing
     * from the map reads as NONE.
     */
    private enum InitState {
        /** 未启动 */
        NONE,
        /** 初始化中 */
        INITING,
        /** 初始化结束 */
        INITED
    }

    public interface InitCallback {

        /**
         * 单个插件初始化完成回调
         */
        void onInited(String packageName);

        /**
         * 所有默认插件已经初始化完成
         */
        void onFinish();
    }

    /**
     * Double-checked locking, so later calls return the existing instance and ignore their context
     * argument.
     */
    public static PluginInitManager getInstance(Context context){
        if(sInstance == null){
            synchronized (PluginInitManager.class){
                if(sInstance == null){
                    sInstance = new PluginInitManager(context);
                }
            }
        }
        return sInstance;
    }

    private PluginInitManager(Context context) {
        // The long-lived singleton keeps the application context rather than whatever context the
        // caller passed in.
        mAppContext = context.getApplicationContext();
        // 初始化默认插件
        initPreset();
    }

    private void initPreset(){
        if (BaseConfiger.isDebug()){
            Log.d(TAG, "initPreset");
        }
        // 首先检查数据迁移
        if (needExportData()){
            PresetCallback callback = CenterCallbackController.getInstance(mAppContext).getPresetCallback();
            if (callback != null){
                callback.exportDataInHost();
            }
            // Saved even when no callback is registered, so the export is attempted at most once
            // while the stored value stays non-zero.
            saveExportData();
        }
        // 检查是否需要默认初始化
        if (!needInit()){
            // Leaves mPresetPluginMap null; every later query then treats the presets as done,
            // e.g. stored version 5 and app version 5 make hasInited return true for any package.
            return;
        }
        // 加载默认插件列表
        mPresetPluginMap = PresetPluginManager.getInstance(mAppContext).loadPresetPlugins();
    }

    /**
     * Initializes one preset on demand; unknown packages, or a null map, are ignored without any
     * callback.
     */
    public void doInit(String packageName){
        if (mPresetPluginMap != null){
            PresetPlugin plugin = mPresetPluginMap.get(packageName);
            if (plugin != null){
                doInit(plugin);
            }
        }
    }

    /**
     * Returns true when the plugin has no CPU filters or the CPU model is unknown. Otherwise a
     * filter matches when the model contains its name and either the hardware string or the filter
     * value is empty, or the hardware contains the value. With filter name A and value B, model
     * "xA" with hardware "yB" matches, while hardware "yC" moves on to the next filter. A non-null
     * but empty filter list returns false.
     */
    private boolean matchCpuInfo(PresetPlugin plugin){
        // 未配置cpu安装参数
        if (plugin.cpuFilters == null){
            return true;
        }
        // 无法获取cpu信息，使用默认的安装
        String model = DeviceInfoHolder.CpuInfo.getCpuModel();
        if (TextUtils.isEmpty(model)){
            return true;
        }
        // 对Hardware的判断比较弱
        String hardware = DeviceInfoHolder.CpuInfo.getCpuHardware();

        for (PresetPlugin.CpuFilter filter : plugin.cpuFilters){
            if (model.contains(filter.name)){
                if (TextUtils.isEmpty(hardware) || TextUtils.isEmpty(filter.value)){
                    return true;
                }
                if (hardware.contains(filter.value)){
                    return true;
                }
            }
        }
        return false;
    }

    private void doInit(final PresetPlugin plugin){
        // Check-and-mark happens atomically, so two concurrent callers cannot both start
        // installing the same package; the install itself runs outside the lock.
        synchronized (this){
            if (hasInited(plugin.getPackageName())){
                if (BaseConfiger.isDebug()){
                    Log.d(TAG, "doInit: has inited packageName=" + plugin.getPackageName());
                }
                return;
            }
            if (getState(plugin.getPackageName()) == InitState.INITING){
                if (BaseConfiger.isDebug()){
                    Log.d(TAG, "doInit: state initing packageName=" + plugin.getPackageName());
                }
                return;
            }
            setStateMap(plugin.getPackageName(), InitState.INITING);
        }
        // 默认初始化操作
        if (containsLocalApk(plugin.getPackageName())){
            if (BaseConfiger.isDebug()){
                Log.d(TAG, "doInit: contains local apk, packageName=" + plugin.getPackageName());
            }
            // Both install outcomes record the result in the database, report it and then call
            // handleInited, so a failed install still counts as INITED and does not block overall
            // completion.
            MAPackageManager.getInstance(mAppContext).installBuildinApk(plugin.getPackageName(), new IInstallCallBack() {
                @Override
                public void onPacakgeInstalled(String packageName) {
                    if (BaseConfiger.isDebug()){
                        Log.d(TAG, "doInit onPacakgeInstalled: packageName=" + packageName);
                    }
                    PluginDBManager.getInstance(mAppContext).handlePreset(true, plugin);

                    // 安装成功的记录计数
                    InstallState installRecord = InstallStateManager.getInstance(mAppContext).getInstallState(packageName);
                    // Reporting needs an install record; without one the DB update and state
                    // change still happen.
                    if (installRecord != null){
                        // 增加额外信息, 目前只有被clean过的才会记录
                        String extra = "";
                        // The extra text is prefixed only when the silent installer has a
                        // cache-cleanup uninstall for this package.
                        if (PluginSilentInstallManager.getInstance(mAppContext).hasCacheCleanupUninstall(packageName)){
                            extra = "Extro Info: cleanup count= " + PluginSilentInstallManager.getInstance(mAppContext).getCacheCleanupCount(packageName) + " |";
                        }
                        // Report code 1 marks a successful preset install; the failure path uses 2
                        // and appends the error message.
                        PluginReportManager.getInstance(mAppContext).reportInstall(1, packageName, extra + "Install Type: " + installRecord.silentInstallType);
                    }
                    handleInited(plugin.getPackageName());
                }

                @Override
                public void onPackageInstallFail(String packageName, String errorType, String msg) {
                    if (BaseConfiger.isDebug()){
                        Log.d(TAG, "doInit onPackageInstallFail: packageName=" + packageName);
                    }
                    PluginDBManager.getInstance(mAppContext).handlePreset(false, plugin);

                    // 安装失败的记录计数
                    InstallState installRecord = InstallStateManager.getInstance(mAppContext).getInstallState(packageName);
                    if (installRecord != null){
                        String extra = "";
                        if (PluginSilentInstallManager.getInstance(mAppContext).hasCacheCleanupUninstall(packageName)){
                            extra = "Extro Info: cleanup count= " + PluginSilentInstallManager.getInstance(mAppContext).getCacheCleanupCount(packageName) + " |";
                        }
                        PluginReportManager.getInstance(mAppContext).reportInstall(2, packageName, extra + "Install Type: " + installRecord.silentInstallType + " | " + msg);
                    }
                    handleInited(plugin.getPackageName());
                }
            });
            return;
        }
        if (BaseConfiger.isDebug()){
            Log.d(TAG, "doInit: no local apk, packageName=" + plugin.getPackageName());
        }
        // No bundled APK, or a CPU filter mismatch, is recorded as an unsuccessful preset and
        // still marked INITED.
        PluginDBManager.getInstance(mAppContext).handlePreset(false, plugin);
        handleInited(plugin.getPackageName());
    }

    /**
     * 判断assets目录下是否包含插件的apk
     */
    public boolean containsLocalApk(String packageName){
        // Checks existence by opening the asset megapp/<packageName>.apk; a successful open
        // returns true, an IOException (such as a missing file) falls through to false, and the
        // finally block closes the stream in both cases.
        AssetManager assetManager = null;
        InputStream in = null;
        synchronized (this){
            if (mPresetPluginMap != null && matchCpuInfo(mPresetPluginMap.get(packageName))) {
                try {
                    assetManager = mAppContext.getAssets();
                    in = assetManager.open(PRESET_PLUGIN_DIR + File.separator + packageName + PRESET_PLUGIN_SUFFIX);
                    return true;
                } catch (IOException e) {
                    if (BaseConfiger.isDebug()){
                        e.printStackTrace();
                    }
                } finally {
                    if (in != null){
                        try {
                            in.close();
                        } catch (IOException e) {
                            if (BaseConfiger.isDebug()){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * The state is set before notifying and checking, so checkAllInited already counts this
     * package.
     */
    private void handleInited(String packageName){
        setStateMap(packageName, InitState.INITED);
        notifyInited(packageName);
        // 发送通知，更新插件中心状态
        PluginCenterDataManager.getInstance(mAppContext).sendMsgToPluginCenter();
        checkAllInited();
    }

    /**
     * Declares the run finished when the preset list is null, or when mStateMap has one entry per
     * preset and each is INITED.
     */
    private void checkAllInited(){
        if (mPresetPluginMap == null){
            synchronized (this){
                mState = InitState.INITED;
            }
            // 保存已经初始化完成的宿主版本号
            saveAllInited();
            notifyFinish();
            return;
        }
        // Package keys are copied under the lock so the scan below does not iterate the live map
        // while other threads update it.
        Set<String> statePkgs = new HashSet<>();
        int stateSize = 0;
        synchronized (this){
            if (mStateMap != null){
                stateSize = mStateMap.size();
                Set<String> pkgs = mStateMap.keySet();
                if (pkgs != null){
                    for (String pkg : pkgs){
                        statePkgs.add(pkg);
                    }
                }
            }
        }
        // Example: with 3 presets and only 2 state entries, some presets have not started yet, so
        // the run is not finished.
        if (mPresetPluginMap.size() != stateSize){
            return;
        }
        for (String pkg : statePkgs){
            synchronized (this){
                if (getState(pkg) == InitState.INITED){
                    continue;
                }
            }
            // Any package that is still INITING ends the check; the last plugin to finish will run
            // it again.
            return;
        }
        synchronized (this){
            mState = InitState.INITED;
        }
        // 保存已经初始化完成的宿主版本号
        saveAllInited();
        // notifyFinish clears the callback list, so if another completion also reaches this point
        // it finds no callbacks left to notify.
        notifyFinish();
    }

    /**
     * Empty package names are ignored; the map is created on first use.
     */
    private void setStateMap(String pkg, InitState state){
        synchronized (this){
            if (!TextUtils.isEmpty(pkg)){
                if (mStateMap == null){
                    mStateMap = new HashMap<>();
                }
                mStateMap.put(pkg, state);
            }
        }
    }

    private InitState getState(String pkg){
        synchronized (this){
            if (TextUtils.isEmpty(pkg) || mStateMap == null){
                return InitState.NONE;
            }
            if (!mStateMap.containsKey(pkg)){
                return InitState.NONE;
            }
            return mStateMap.get(pkg);
        }
    }

    /**
     * Storing the current app version makes needInit false on the next launch of the same version,
     * so presets are installed once per host version.
     */
    private void saveAllInited(){
        int currHostVision = CommonUtils.getAppVersion(mAppContext);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_PRESET_HOST_VERSION, currHostVision);
        editor.apply();
    }

    /**
     * A strict comparison: stored 10 with app version 12 gives true, while stored 12 gives false,
     * as does a lower app version after a downgrade. With nothing stored, the default 0 gives true
     * for any positive app version.
     */
    private boolean needInit(){
        int lastHostVision = DEFAULT_HOST_VERSION;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        lastHostVision = sp.getInt(SP_PRESET_HOST_VERSION, DEFAULT_HOST_VERSION);

        int currHostVision = CommonUtils.getAppVersion(mAppContext);
        if (lastHostVision < currHostVision) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only while the export key is absent or holds 0.
     */
    private boolean needExportData(){
        int lastHostVision = DEFAULT_HOST_VERSION;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        lastHostVision = sp.getInt(SP_EXPORT_DATA_HOST_VERSION, DEFAULT_HOST_VERSION);

        return lastHostVision == DEFAULT_HOST_VERSION;
    }

    private void saveExportData(){
        int currHostVision = CommonUtils.getAppVersion(mAppContext);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_EXPORT_DATA_HOST_VERSION, currHostVision);
        editor.apply();
    }

    /**
     * 初始化所有默认插件
     */
    public void doInit(InitCallback callback){
        boolean inited = false;
        synchronized (this){
            // The callback is registered before the state checks, so a caller arriving during
            // INITING still gets later onInited and onFinish events.
            addCallback(callback);
            if (mState == InitState.INITING){
                return;
            }
            if (mState == InitState.INITED){
                inited = true;
            }
        }
        if (inited){
            // Already finished: onFinish goes to the whole current list, which holds only
            // callbacks registered since the last finish.
            notifyFinish();
            return;
        }
        synchronized (this){
            mState = InitState.INITING;
        }
        // An empty or unloaded preset list finishes at once and still saves the host version.
        if (mPresetPluginMap == null || mPresetPluginMap.size() == 0){
            synchronized (this){
                mState = InitState.INITED;
            }
            // 保存已经初始化完成的宿主版本号
            saveAllInited();
            notifyFinish();
            return;
        }
        // Each preset goes through the per-plugin doInit; the global state turns INITED only when
        // checkAllInited sees the last one finish.
        for (String packageName : mPresetPluginMap.keySet()){
            if (MegUtils.isDebug()) {
                Log.d(TAG, "Preset init pkg: " + packageName);
            }
            doInit(mPresetPluginMap.get(packageName));
        }
    }

    private void addCallback(InitCallback callback){
        synchronized (this) {
            if (mInitList == null) {
                mInitList = new ArrayList<InitCallback>();
            }
            // Null callbacks are skipped, and new ones are added only while the list holds 100 or
            // fewer, so it never grows past 101.
            if (callback != null && mInitList.size() <= 100) {
                mInitList.add(callback);
            }
        }

    }

    /**
     * Reports true when no presets were loaded, otherwise only after checkAllInited or an empty
     * run set INITED.
     */
    public boolean hasAllInited(){
        synchronized (this){
            if (mPresetPluginMap == null || mPresetPluginMap.size() == 0){
                return true;
            }
            return mState == InitState.INITED;
        }
    }

    /**
     * Packages outside the preset list, or any package when none were loaded, count as
     * initialized.
     */
    public boolean hasInited(String packageName){
        synchronized (this){
            if (mPresetPluginMap == null || mPresetPluginMap.size() == 0){
                return true;
            }
            if (mPresetPluginMap.containsKey(packageName)){
                return getState(packageName) == InitState.INITED;
            }
            return true;
        }
    }

    /**
     * Returns -1 when the package is not a loaded preset.
     */
    public long getPresetPluginVersion(String packageName){
        synchronized (this){
            if (mPresetPluginMap != null && mPresetPluginMap.containsKey(packageName)){
                return mPresetPluginMap.get(packageName).version;
            } else {
                return -1;
            }
        }
    }

    public PresetPlugin getPresetPlugin(String pkg) {
        synchronized (this){
            if (mPresetPluginMap == null || mPresetPluginMap.size() == 0){
                            return null;
                        }
            if (mPresetPluginMap.containsKey(pkg)){
                // Returns a new PresetPlugin built from the stored entry, so callers do not
                // receive the map's own instance.
                return new PresetPlugin(mPresetPluginMap.get(pkg));
            } else {
                return null;
            }
        }
    }

    /**
     * Swaps the list out under the lock and calls onFinish outside it, so each registered callback
     * gets onFinish at most once.
     */
    private void notifyFinish() {
        List<InitCallback> list = null;
        synchronized (this){
            list = mInitList;
            mInitList = null;
        }
        if (list == null){
            return;
        }
        for (InitCallback pc : list) {
            pc.onFinish();
        }
    }

    private void notifyInited(String packageName) {
        List<InitCallback> list = null;
        synchronized (this){
            // The list is copied under the lock so callbacks run unlocked and new registrations
            // cannot disturb the iteration.
            list = mInitList == null ? null : new ArrayList<InitCallback>(mInitList);
        }
        if (list == null){
            return;
        }
        for (InitCallback pc : list) {
            notifyInited(pc, packageName);
        }
    }

    /**
     * Guards against null entries before delivering the per-package event.
     */
    private void notifyInited(InitCallback pc, String packageName) {
        if (pc != null) {
            pc.onInited(packageName);
        }
    }

}
