/*
 * Process-wide store for plugin install bookkeeping, keyed by package name. It holds one-shot
 * result callbacks, long-lived state listeners, download info, stage controllers and in-memory
 * InstallState objects, and keeps a JSON copy of a few flags in SharedPreferences. Every map is
 * read and written while holding the instance's monitor. The notify methods copy the matching
 * listeners inside the lock and call them outside it, so a listener may add or remove listeners
 * without deadlock or concurrent modification. Result callbacks are dropped once they are
 * delivered, while state listeners stay registered until removeListener is called.
 */
package com.baidu.searchbox.aps.center.install.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.searchbox.aps.download.DownloadCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.facade.InstallStateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责保存插件安装管理过程中所需要到的相关数据
 * 包括插件当前的回调函数、包名与插件下载信息的对应等
 */
public final class InstallStateManager {
    /**
     * Created lazily by getInstance. The context of the first caller decides which application
     * context is used from then on.
     */
    private static InstallStateManager instance = null;

    private Context appContext = null;
    // 每个插件执行安装时的回调函数集合
    private Map<String, List<PluginInstallCallback>> installCallbacks = new HashMap<>();
    // 每个插件的下载信息
    private Map<String, DownloadCallback> pluginInfos = new HashMap<>();
    // 每个插件对当前安装任务阶段的控制器
    private Map<String, PluginInstallController> stageControllers = new HashMap<>();
    // 每个插件的安装状态
    private Map<String, InstallState> installStates = new HashMap<>();
    // 插件安装状态对外的监听列表
    private Map<String, List<InstallStateCallback>> listeners = new HashMap<>();

    private InstallStateManager(Context context) {
        // The context argument of every later getInstance call is ignored.
        appContext = context.getApplicationContext();
    }

    public static InstallStateManager getInstance(Context context) {
        // The unlocked test skips synchronization once the instance exists, and the locked test
        // stops two threads from both constructing it.
        if (instance == null) {
            synchronized (InstallStateManager.class) {
                if (instance == null) {
                    instance = new InstallStateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 负责获得指定插件包名的插件回调监听列表
     * @param packageName 插件包名
     */
    private List<InstallStateCallback> getListeners(String packageName) {
        // Returns null only for an empty name. The notify methods return before calling here in
        // that case, so their loops always receive a list.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // A new list is returned even when no listener is registered, so callers can loop over it
        // without a null check.
        List<InstallStateCallback> result = new ArrayList<>();
        synchronized (this) {
            if (listeners.containsKey(packageName)) {
                List<InstallStateCallback> callbacks = listeners.get(packageName);
                if (callbacks != null) {
                    // 取出复制一份，避免后续callbacks的改变
                    for (InstallStateCallback callback : callbacks) {
                        result.add(callback);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 返回插件的下载信息
     * @param packageName 插件包名
     */
    public DownloadCallback getPluginInfo(String packageName) {
        synchronized (this) {
            // Returns null both for an empty name and for a package that never had info stored.
            return TextUtils.isEmpty(packageName) ? null : pluginInfos.get(packageName);
        }
    }

    /**
     * 用于更新指定插件的执行进度
     * @param packageName 插件包名
     * @param type 进度描述
     */
    public void notifyProgress(String packageName, int type) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The snapshot is taken before the loop, so a listener added during the loop is first
        // called on the next notification.
        List<InstallStateCallback> listeners = getListeners(packageName);
        for (InstallStateCallback listener : listeners) {
            listener.onInstallProgress(packageName, type);
        }
    }

    /**
     * Passes the values to onInstallResult of each listener registered for the package at the
     * moment of the call.
     */
    public void notifyStateDetail(String packageName, int opType, int opState, int action) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<InstallStateCallback> listeners = getListeners(packageName);
        for (InstallStateCallback listener : listeners) {
            listener.onInstallResult(packageName, opType, opState, action);
        }
    }

    /**
     * 通知指定插件的进度详情
     */
    public void notifyProgressDetail(String packageName, int opType, int opState, int action) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // These values are delivered through onInstallError of each listener registered for the
        // package.
        List<InstallStateCallback> listeners = getListeners(packageName);
        for (InstallStateCallback listener : listeners) {
            listener.onInstallError(packageName, opType, opState, action);
        }
    }

    /**
     * 用于通知指定插件的执行结果
     * @param packageName 插件包名
     * @param code 插件安装状态码
     * @param data 额外的相关数据
     */
    public void notifyResult(String packageName, int code, String data) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Stays null when nobody is waiting, and then nothing is delivered.
        List<PluginInstallCallback> pendingCallbacks = null;
        // 取出后即移除，保证每个回调只会收到一次结果
        synchronized (this) {
            if (installCallbacks.containsKey(packageName)) {
                // The whole list is removed. A second notifyResult for the same package reaches
                // nobody until addCallback registers new callbacks.
                pendingCallbacks = installCallbacks.remove(packageName);
            }
        }
        // 将插件执行结果通知所有正在等待的请求
        if (pendingCallbacks != null) {
            // Callbacks run outside the lock, so one may call addCallback for a new attempt
            // without blocking. That callback goes into a new list and is not called in this
            // round.
            for (PluginInstallCallback callback : pendingCallbacks) {
                callback.onResult(packageName, code, data);
            }
        }
    }

    /**
     * 保存指定插件的下载信息
     * @param packageName 插件包名
     * @param callback 下载信息描述
     */
    public void putPluginInfo(String packageName, DownloadCallback callback) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && callback != null) {
                // A later put for the same package replaces the earlier info. Null info is ignored
                // and does not clear an existing entry.
                pluginInfos.put(packageName, callback);
            }
        }
    }

    /**
     * 针对指定插件添加其安装结果的回调函数
     * @param packageName 插件包名
     * @param callback 接收指定插件安装结果的回调
     */
    public void addCallback(String packageName, PluginInstallCallback callback) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && callback != null) {
                List<PluginInstallCallback> callbacks = null;
                // The first registration creates and stores the list. It stays in the map until
                // notifyResult removes it.
                if (installCallbacks.containsKey(packageName)) {
                    callbacks = installCallbacks.get(packageName);
                } else {
                    callbacks = new ArrayList<PluginInstallCallback> ();
                    installCallbacks.put(packageName, callbacks);
                }
                // 去重
                boolean repeat = false;
                for (PluginInstallCallback et : callbacks) {
                    // Uses identity comparison: the same object added twice is called only once,
                    // but two distinct objects that are equal are both added.
                    if (et == callback) {
                        repeat = true;
                        break;
                    }
                }
                if (!repeat) {
                    callbacks.add(callback);
                }
            }
        }
    }

    /**
     * 负责添加指定插件的安装状态监听器
     * @param packageName 插件包名
     * @param callback 该插件的安装状态的指定监听器
     */
    public void addListener(String packageName, InstallStateCallback callback) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && callback != null) {
                List<InstallStateCallback> installListeners = null;
                if (listeners.containsKey(packageName)) {
                    installListeners = listeners.get(packageName);
                } else {
                    installListeners = new ArrayList<InstallStateCallback>();
                    listeners.put(packageName, installListeners);
                }
                // 去重
                boolean repeat = false;
                for (InstallStateCallback et : installListeners) {
                    // Uses the same identity-based de-duplication as addCallback, but these
                    // listeners stay registered after results are delivered.
                    if (et == callback) {
                        repeat = true;
                        break;
                    }
                }
                if (!repeat) {
                    installListeners.add(callback);
                }
            }
        }
    }

    /**
     * 保存指定插件的安装状态
     * @param packageName 插件包名
     * @param installState 安装状态
     */
    public void putInstallState(String packageName, InstallState installState) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && installState != null) {
                // Stores the caller's own object, so later changes to it, such as reset, are seen
                // by anyone who calls getInstallState.
                installStates.put(packageName, installState);
            }
        }
    }

    /**
     * 为指定插件的安装设置安装状态处理器
     */
    public void putStageController(String packageName, PluginInstallController controller) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && controller != null) {
                // Replaces any earlier controller stored for the same package.
                stageControllers.put(packageName, controller);
            }
        }
    }

    /**
     * 持久化插件当前的临时状态信息
     */
    public void saveStateInfo(String packageName, InstallStateInfo info) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName) && info != null) {
                // All packages share one preferences file, with one string entry per package name
                // that holds the JSON made by toJson.
                SharedPreferences sp = appContext.getSharedPreferences
                        ("aps_install_state_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(packageName, info.toJson());
                // commit writes synchronously, so the calling thread blocks on disk I/O while it
                // holds this monitor.
                editor.commit();
            }
        }
    }

    /**
     * 清空指定插件在本地保存的安装状态信息
     */
    public void clearStateInfo(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            SharedPreferences sp = appContext.getSharedPreferences
                            ("aps_install_state_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Writes an empty string instead of removing the key. getStateInfo then passes "" to
            // fromJson, which returns null, the same result as for a package that was never saved.
            editor.putString(packageName, "");
            editor.commit();
        }
    }

    /**
     * 清空指定插件保存在本地和内存中的临时状态数据
     */
    public void resetPlugin(String packageName) {
        // Both calls below take this monitor again. Java monitors are reentrant, and holding the
        // monitor here keeps the persisted reset and the in-memory reset together, with no other
        // thread running in between.
        synchronized (this) {
            // 清空该插件保存在本地的临时状态数据
            clearStateInfo(packageName);
            // 清空内存中该插件的临时状态数据
            resetInstallState(packageName);
        }
    }

    /**
     * 重置内存中该插件的安装状态
     */
    public void resetInstallState(String packageName) {
        synchronized (this) {
            InstallState installState = getInstallState(packageName);
            if (installState != null) {
                // The InstallState object stays registered and only its fields go back to their
                // defaults, so any holder of the object sees the reset.
                installState.reset();
            }
        }
    }

    /**
     * 移除指定插件的安装状态监听器
     */
    public void removeListener(String packageName, InstallStateCallback callback) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName)) {
                if (listeners.containsKey(packageName)) {
                    List<InstallStateCallback> installListeners = listeners.get(packageName);
                    if (installListeners != null) {
                        // Removes the listener by equals. The list itself stays in the map even
                        // when it becomes empty.
                        installListeners.remove(callback);
                    }
                }
            }
        }
    }

    /**
     * 检测是否保存了指定插件的下载信息
     */
    public boolean hasPluginInfo(String packageName) {
        synchronized (this) {
            // Gives false for an empty name, and true only after putPluginInfo has stored a
            // non-null value.
            return TextUtils.isEmpty(packageName) ? false : pluginInfos.containsKey(packageName);
        }
    }

    /**
     * 获取指定包名的插件的安装状态处理器
     */
    public PluginInstallController getStageController(String packageName) {
        synchronized (this) {
            return TextUtils.isEmpty(packageName) ? null : stageControllers.get(packageName);
        }
    }

    /**
     * 返回指定插件包名所对应的安装状态
     */
    public InstallState getInstallState(String packageName) {
        synchronized (this) {
            return TextUtils.isEmpty(packageName) ? null : installStates.get(packageName);
        }
    }

    /**
     * 通知指定插件已启动安装流程
     */
    public void notifyStarted(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<InstallStateCallback> listeners = getListeners(packageName);
        // Like the other notify methods, onInstallStart is called on a copied snapshot of the
        // listeners.
        for (InstallStateCallback listener : listeners) {
            listener.onInstallStart(packageName);
        }
    }

    /**
     * 读取本地持久化的指定插件的临时状态信息
     */
    public InstallStateInfo getStateInfo(String packageName) {
        synchronized (this) {
            // Returns null for a package with no stored entry, with a cleared entry, or with JSON
            // that lacks any of the five keys.
            return InstallStateInfo.fromJson(appContext.getSharedPreferences(
                    "aps_install_state_info", Context.MODE_PRIVATE).getString(packageName, null));
        }
    }

    /**
     * A small subset of a plugin's install flags that can be saved and restored through a JSON
     * string.
     */
    public static class InstallStateInfo {
        public String packageName;
        // 网络检测状态，默认是1
        public int checkNetState = 1;
        // 是否需要重启
        public boolean needRestart = false;
        // 是否已下载
        public boolean hasDownload = false;
        // 是否为自动暂停
        public boolean autoPause = false;

        public static InstallStateInfo fromJson(String str) {
            if (!TextUtils.isEmpty(str)) {
                InstallStateInfo info = new InstallStateInfo();
                // getString, getInt and getBoolean throw when a key is missing or has the wrong
                // type. One bad field therefore makes the whole result null instead of a
                // half-filled object.
                try {
                    JSONObject json = new JSONObject(str);
                    // toJson leaves package_name out when it is empty, so saved info without a
                    // package name reads back as null. For example, toJson with a null packageName
                    // gives {"check_net_state":1,...}, and reading that throws here.
                    info.packageName = json.getString("package_name");
                    info.checkNetState = json.getInt("check_net_state");
                    info.needRestart = json.getBoolean("need_restart");
                    info.hasDownload = json.getBoolean("has_download");
                    info.autoPause = json.getBoolean("auto_pause");
                } catch (JSONException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                    return null;
                }
                return info;
            }
            return null;
        }

        public String toJson() {
            JSONObject result = new JSONObject();
            try {
                // A null or empty name is left out rather than written as a null value.
                if (!TextUtils.isEmpty(packageName)) {
                    result.put("package_name", packageName);
                }
                result.put("check_net_state", checkNetState);
                result.put("need_restart", needRestart);
                result.put("has_download", hasDownload);
                result.put("auto_pause", autoPause);
            } catch (JSONException e) {
                // The stack trace is printed only in debug builds. Any keys put before the failure
                // are still kept in the result.
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            }
            // Always returns a string, at worst a JSON object that is only partly filled.
            return result.toString();
        }
    }
}
