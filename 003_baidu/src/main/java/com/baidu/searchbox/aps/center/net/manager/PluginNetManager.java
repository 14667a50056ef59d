/*
 * Fetches the plugin list from the server and applies it to the plugin database, then tells
 * registered listeners that the refresh is over. updateNetData uses mUpdating to prevent
 * overlapping runs and builds a callback. It then either lets the host supply the list or starts a
 * network task that reports each package's highest known version. The callback forwards
 * per-package control data (disabled versions, minimum version, forced version) and each full
 * plugin entry to PluginDBManager. Its completion methods, and a failed execute, clear mUpdating
 * and call notifyUpdated. Listeners are kept in a lock-guarded list and are called outside the
 * lock.
 */
package com.baidu.searchbox.aps.center.net.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.net.PluginActionTaskHelper;
import com.baidu.searchbox.aps.net.PluginList;
import com.baidu.searchbox.aps.net.PluginNetData;
import com.baidu.searchbox.aps.net.base.NameValuePair;
import com.baidu.searchbox.aps.net.PluginListActionTask;
import com.baidu.searchbox.aps.net.callback.NetCallbackManager;
import com.baidu.searchbox.aps.net.PluginListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginNetManager {

    private static final String TAG = "PluginNetManager";

    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    private Context mAppContext;
    private static PluginNetManager sInstance;

    /**
     * True while a refresh is in flight. updateNetData returns at once while it is set, so
     * concurrent calls start only one request.
     */
    private boolean mUpdating = false;
    /**
     * Registered listeners, each instance at most once, guarded by this object's lock.
     */
    private List<UpdateListener> mListenerList;

    private PluginNetManager(Context con) {
        mAppContext = con.getApplicationContext();
        mListenerList = new ArrayList<UpdateListener>();
    }

    /**
     * Lazily creates the single instance under the class lock. The context passed on later calls
     * is ignored.
     */
    public static PluginNetManager getInstance(Context con) {
        synchronized (PluginNetManager.class) {
            if (sInstance == null) {
                sInstance = new PluginNetManager(con);
            }
        }
        return sInstance;
    }

    /**
     * Hands each non-null plugin of the parsed list to PluginDBManager.handleNet. resultCode and
     * reqParamList are not used, and a null or empty list does nothing.
     */
    private void handlePluginListNetResponse(int resultCode, List<NameValuePair<String>> reqParamList,
        PluginList pluginList) {
        if (pluginList == null) {
            return;
        }
        List<Plugin> lists = pluginList.getPluginList();
        if (lists != null && lists.size() > 0) {
            for (Plugin data : lists) {
                if (data != null) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "handlePluginListNetResponse: " + data.toString());
                    }
                    PluginDBManager.getInstance(mAppContext).handleNet(data);
                }
            }
        }
    }

    private void notifyUpdated() {
        // Copies the listeners under the lock and calls them outside it. A listener may then add
        // or remove listeners from onUpdated without a concurrent-modification error, and the lock
        // is not held during callbacks.
        List<UpdateListener> listenerList = new ArrayList<UpdateListener>();
        synchronized (this) {
            for (UpdateListener listener : mListenerList) {
                listenerList.add(listener);
            }
        }
        for (UpdateListener listener : listenerList) {
            listener.onUpdated();
        }
    }

    /**
     * Adds the listener unless the same instance is already registered (compared by identity).
     * Null is ignored.
     */
    public void addUpdateListener(UpdateListener listener) {
        synchronized (this) {
            if (listener != null) {
                boolean find = false;
                for (UpdateListener listenerStore : mListenerList) {
                    if (listenerStore == listener) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    mListenerList.add(listener);
                }
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that is not registered has no effect.
     */
    public void removeUpdateListener(UpdateListener listener) {
        synchronized (this) {
            if (listener != null) {
                mListenerList.remove(listener);
            }
        }
    }

    /**
     * Starts one refresh of plugin data, or returns immediately if one is already running.
     */
    public void updateNetData() {
        synchronized (this) {
            if (mUpdating) {
                return;
            }
            mUpdating = true;
        }
        // This callback serves both the host path and the network task.
        // PluginListCallback.dispatchResponse calls onPluginNetData for each entry with a package
        // name before it calls onPluginListReceived.
        PluginListCallback updateCallback = new PluginListCallback() {
            @Override
            protected void onPluginListReceived(int resultCode, List<NameValuePair<String>> reqParamList,
                PluginList pluginList) {
                handlePluginListNetResponse(resultCode, reqParamList, pluginList);
                synchronized (this) {
                    mUpdating = false;
                }
                notifyUpdated();
            }

            @Override
            protected void onPluginNetData(String packageName, PluginNetData data) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "updateNetData parsePluginNetData: packageName=" + packageName);
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // An entry that carries no control data still reaches handleControl, with an empty
                // disable set and -1 for both the minimum and forced version.
                if (data == null) {
                    PluginDBManager.getInstance(mAppContext).handleControl(packageName, new HashSet<Long>(), -1, -1);
                    return;
                }

                Set<Long> disableSet = PluginActionTaskHelper.parseDisable(data.disable);
                long minVersion = data.minVersion;
                // -1 means no forced version. Only when data.force is set does the advertised
                // version become the forced one; for example, force=true and version=12 gives 12.
                long forceVersionVal = -1;
                if (data.force) {
                    forceVersionVal = data.version;
                }
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "updateNetData parsePluginNetData: disableSet=" + disableSet.toArray() + ", minVersion="
                        + minVersion + ", forceVersion=" + forceVersionVal);
                }

                PluginDBManager.getInstance(mAppContext).handleControl(packageName, disableSet, minVersion,
                    forceVersionVal);
            }

            @Override
            public void handleNetException(int resultCode) {
                synchronized (this) {
                    mUpdating = false;
                }
                notifyUpdated();
            }

            @Override
            public void handleNoResponse(int resultCode, List<NameValuePair<String>> reqParamList) {
                synchronized (this) {
                    mUpdating = false;
                }
                notifyUpdated();
            }
        };

        // If the host accepts the callback and supplies the list, no request is made here.
        // Otherwise a PluginListActionTask is built and run.
        if (!NetCallbackManager.getInstance(mAppContext).getNetDataCallback()
            .getNetDataListInHost(updateCallback)) {
            PluginListActionTask pluginActionTask = new PluginListActionTask(mAppContext);
            HashMap<String, Long> packageVersions = new HashMap<String, Long>();
            Map<String, PluginGroupManager.PluginGroup> pluginGroupMap =
                PluginGroupManager.getAllPluginGroup(mAppContext); // 全部的插件
            if (pluginGroupMap != null) {
                Set<String> keys = pluginGroupMap.keySet();
                if (keys != null) {
                    for (String packageName : keys) {
                        if (!TextUtils.isEmpty(packageName)) {
                            PluginGroupManager.PluginGroup group = pluginGroupMap.get(packageName);
                            if (group != null) {
                                // report the highest update version among installed, downloaded and update plugins
                                long installVersion = -1;
                                if (group.installPlugin != null) {
                                    installVersion = group.installPlugin.updateVersion;
                                }
                                // Each step can only raise the value. For example, install 3,
                                // download 5 and no update plugin gives 5; with no install plugin
                                // the starting value is -1.
                                long downloadVersion = installVersion;
                                if (group.downloadPlugin != null && installVersion < group.downloadPlugin.updateVersion) {
                                    downloadVersion = group.downloadPlugin.updateVersion;
                                }
                                long updateVersion = downloadVersion;
                                if (group.updatePlugin != null && downloadVersion < group.updatePlugin.updateVersion) {
                                    updateVersion = group.updatePlugin.updateVersion;
                                }
                                packageVersions.put(packageName, updateVersion);
                            } else {
                                // A package with no group object is still reported, with version
                                // -1.
                                packageVersions.put(packageName, -1L);
                            }
                        }
                    }
                }
            }

            // The task reads these versions when it builds its request parameters and delivers its
            // parsed result through updateCallback.
            pluginActionTask.setPackageVersions(packageVersions);
            pluginActionTask.setCallback(updateCallback);
            // If the network is down execute returns false and no callback fires, so mUpdating
            // is cleared here.
            if (!pluginActionTask.execute()) {
                synchronized (this) {
                    mUpdating = false;
                }
                notifyUpdated();
            }
        }
    }

    public interface UpdateListener {
        void onUpdated();
    }
}
