/*
 * Keeps per-plugin state codes, the last download progress and lists of state listeners, and sends
 * state and progress events to those listeners. State codes go into two maps: defaultStates
 * receives every code of 4 or more, while stateOverrides receives it only when doNotOverride is
 * false. getState reads one of these maps, or falls back to computeState from PluginCache
 * versions. Listeners whose isHide() is true receive events only when doNotOverride is false. Map
 * access holds the singleton's monitor, and notifications iterate a copied listener list outside
 * it.
 */
package com.baidu.searchbox.aps.center.install.dependence;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginStateManager {

    /**
     * The application context is kept so that PluginCache version lookups do not depend on the
     * caller's context.
     */
    private Context context;

    // Map<pluginPackageName, List<PluginStateChangeListener>>
    private Map<String, List<PluginStateChangeListener>> stateListeners;

    /**
     * Map<pluginPackageName, DownloadProgressData>
     */
    private Map<String, PluginInstallManager.DownloadProgressData> downloadData;

    /**
     * Codes recorded only for installs that did not pass doNotOverride, plus values copied in by
     * syncStateOverride.
     */
    private Map<String, Integer> stateOverrides;

    /**
     * The latest code of 4 or more for each plugin, recorded whatever doNotOverride is.
     */
    private Map<String, Integer> defaultStates;

    private static PluginStateManager instance;

    private PluginStateManager(Context context) {
        this.context = context.getApplicationContext();

        stateListeners = new HashMap<String, List<PluginStateChangeListener>>();

        downloadData = new HashMap<String, PluginInstallManager.DownloadProgressData>();

        stateOverrides = new HashMap<String, Integer>();

        defaultStates = new HashMap<String, Integer>();
    }


    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * unchanged.
     */
    public static PluginStateManager getInstance(Context context) {
        synchronized (PluginStateManager.class) {
            if (null == instance) {
                instance = new PluginStateManager(context);
            }
            return instance;
        }
    }

    /**
     * Empty names and null listeners are ignored. A listener already present by reference is not
     * added again, so each one is notified once per event.
     */
    public void addListener(String packageName, PluginStateChangeListener listener) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName) || listener == null) {
                return;
            }

            List<PluginStateChangeListener> listeners;
            if (stateListeners.containsKey(packageName)) {
                listeners = stateListeners.get(packageName);
            } else {
                listeners = new ArrayList<PluginStateChangeListener>();
                stateListeners.put(packageName, listeners);
            }

            boolean isContain = false;
            for (PluginStateChangeListener tmp : listeners) {
                if (tmp == listener) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(String packageName, PluginStateChangeListener listener) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName) || listener == null) {
                return;
            }

            // 找到packageName对应的 List<PluginStateChangeListener>
            // 然后删除 无用的 PluginStateChangeListener
            if (stateListeners.containsKey(packageName)) {
                List<PluginStateChangeListener> listeners = stateListeners.get(packageName);
                // List.remove matches by equals, and the list stays in the map even when it
                // becomes empty.
                listeners.remove(listener);
            }
        }
    }

    /**
     * 状态 0~3 清理缓存，其余状态保存到 defaultStates，doNotOverride 为 false 时同时保存到 stateOverrides
     */
    public void setStateOverride(String packageName, int stateCode, boolean doNotOverride) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // 更新 stateOverrides
            switch (stateCode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // --------------------清理数据-------------------------
                    stateOverrides.remove(packageName);
                    defaultStates.remove(packageName);
                    // --------------------清理数据-------------------------
                    break;
                default:
                    if (!doNotOverride) {
                        stateOverrides.put(packageName, stateCode);
                    }
                    // 更新 defaultStates
                    defaultStates.put(packageName, stateCode);
                    break;
            }

        }
    }

    /**
     * 用 defaultStates 中的状态同步 stateOverrides
     */
    public void syncStateOverride(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            if (defaultStates.containsKey(packageName)) {
                int stateCode = defaultStates.get(packageName);
                stateOverrides.put(packageName, stateCode);
            } else {
                // With no default recorded, the override entry is dropped, so getState(true) falls
                // back to computeState.
                stateOverrides.remove(packageName);
            }
        }
    }

    public void setDownloadData(String packageName, PluginInstallManager.DownloadProgressData data) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            downloadData.put(packageName, data);
        }
    }

    /**
     * Returns a new DownloadProgressData built from the stored one, or null when nothing is stored
     * or the stored value is null.
     */
    public PluginInstallManager.DownloadProgressData getDownloadData(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            PluginInstallManager.DownloadProgressData data = null;
            if (downloadData.containsKey(packageName)) {
                PluginInstallManager.DownloadProgressData tmp = downloadData.get(packageName);
                if (tmp != null) {
                    data = new PluginInstallManager.DownloadProgressData(tmp);
                }
            }
            return data;
        }

    }

    public void removeDownloadData(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            if (downloadData.containsKey(packageName)) {
                downloadData.remove(packageName);
            }

        }
    }

    /**
     * Non-hidden listeners always get the update; hidden listeners get it only when doNotOverride
     * is false. The loop runs on a copied list outside the lock, so a listener can add or remove
     * listeners during the callback.
     */
    public void notifyDownloadUpdate(String packageName, String deliverPackageName,
                                     PluginInstallManager.DownloadProgressData data, boolean doNotOverride) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<PluginStateChangeListener> pluginStateChangeListeners = getListeners(packageName);
        for (PluginStateChangeListener listener : pluginStateChangeListeners) {
            if (listener.isHide()) {
                if (!doNotOverride) {
                    listener.onDownloadUpdate(deliverPackageName, data);
                }
            } else {
                listener.onDownloadUpdate(deliverPackageName, data);
            }
        }
    }

    /**
     * Uses the same hidden-listener rule as notifyDownloadUpdate. An empty package name notifies
     * no one.
     */
    public void notifyStateChanged(String packageName, String deliverPackageName, int stateCode,
            boolean doNotOverride) {

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        List<PluginStateChangeListener> pluginStateChangeListeners = getListeners(packageName);
        for (PluginStateChangeListener listener : pluginStateChangeListeners) {
            if (listener.isHide()) {
                if (!doNotOverride) {
                    listener.onStateChanged(deliverPackageName, stateCode);
                }
            } else {
                listener.onStateChanged(deliverPackageName, stateCode);
            }
        }

    }


    /**
     * Builds a code from two flags: installed when the install version is 0 or more, updated when
     * either the update or the download version is 0 or more. Example: installed with a pending
     * download gives 3, installed only gives 2, not installed but downloaded gives 1, and neither
     * gives 0.
     */
    public int computeState(final String packageName) {
        int state = 0;
        PluginCache cache = PluginCache.getInstance(packageName);
        boolean isInstalled = cache.getInstallVersion(context) >= 0 ? Boolean.TRUE : Boolean.FALSE;
        boolean isUpdated = (cache.getUpdateVersion(context) < 0
                && cache.getDownloadVersion(context) < 0) ? Boolean.FALSE : Boolean.TRUE;

        if (isInstalled && isUpdated) {
            state = 3;
        } else if (isInstalled && !isUpdated) {
            state = 2;
        } else if (!isInstalled && isUpdated) {
            state = 1;
        } else {
            state = 0;
        }
        return state;
    }

    /**
     * Passes true, so it reads stateOverrides and falls back to computeState when no entry exists.
     */
    public int getDefaultState(String packageName) {
        return getState(packageName, true);
    }

    /**
     * The whole lookup, including any computeState fallback, runs under the monitor, so concurrent
     * readers wait on PluginCache queries.
     */
    public int getState(String packageName, boolean useOverride) {
        synchronized (this) {
            int stateCode = 0;
            Map<String, Integer> map;
            if (useOverride) {
                map = stateOverrides;
            } else {
                map = defaultStates;
            }
            if (map.containsKey(packageName)) {
                // 1.若对表中的packageName key含有 value，则直接使用
                stateCode = map.get(packageName);
            } else {
                // 2.若对表中的packageName key不含有 value，则重新计算
                stateCode = computeState(packageName);
            }
            return stateCode;
        }
    }

    /**
     * Returns a fresh list, empty rather than null when nothing is registered, so callers can
     * iterate it while other threads change the registrations.
     */
    public List<PluginStateChangeListener> getListeners(String packageName) {
        List<PluginStateChangeListener> listeners = new ArrayList<PluginStateChangeListener>();
        synchronized (this) {
            if (stateListeners.containsKey(packageName)) {
                List<PluginStateChangeListener> tmpListeners = stateListeners.get(packageName);
                for (PluginStateChangeListener listener : tmpListeners) {
                    listeners.add(listener);
                }
            }
            return listeners;
        }
    }

}
