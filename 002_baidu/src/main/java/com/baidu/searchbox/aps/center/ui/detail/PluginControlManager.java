/*
 * Coordinates per-package control-data fetches for plugin detail pages so that each package has at
 * most one fetch in flight. requestUpdate marks a package RUNNING in stateMap under the instance
 * lock; fetchPluginData then either lets the host supply the data or starts a PluginNetTask, both
 * with one shared callback. Net data is handed to PluginDBManager. The no-response, exception and
 * list-received callbacks each go through postEmptyResult, which resets the package to NONE and
 * posts message 1 carrying the package name to the Handler last set by setHandler. All access to
 * stateMap and handler is guarded by synchronizing on this instance.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.net.PluginActionTaskHelper;
import com.baidu.searchbox.aps.net.PluginList;
import com.baidu.searchbox.aps.net.PluginListCallback;
import com.baidu.searchbox.aps.net.PluginNetData;
import com.baidu.searchbox.aps.net.PluginNetTask;
import com.baidu.searchbox.aps.net.base.NameValuePair;
import com.baidu.searchbox.aps.net.callback.NetCallbackManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PluginControlManager {
    /**
     * Process-wide single instance, created lazily by getInstance under the class lock.
     */
    private static PluginControlManager instance = null;
    private Context appContext;
    private Handler handler;
    /**
     * Maps a package name to its fetch state; a package absent from the map counts as NONE.
     */
    private Map<String, FetchState> stateMap;

    private enum FetchState {
        NONE,
        RUNNING,
    }

    /**
     * Keeps only the application context, so the context the caller passes in, for example an
     * Activity, is not retained.
     */
    private PluginControlManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.stateMap = new HashMap();
    }

    public static PluginControlManager getInstance(Context context) {
        PluginControlManager pluginControlManager;
        synchronized (PluginControlManager.class) {
            if (instance == null) {
                instance = new PluginControlManager(context);
            }
            pluginControlManager = instance;
        }
        return pluginControlManager;
    }

    private void setState(String packageName, FetchState state) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName)) {
                this.stateMap.put(packageName, state);
            }
        }
    }

    public void setHandler(Handler handler) {
        synchronized (this) {
            this.handler = handler;
        }
    }

    public void requestUpdate(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (this) {
                // The check and the switch to RUNNING happen in one locked block, so two
                // concurrent calls for the same package start only one fetch; the fetch itself
                // runs outside the lock.
                if (getState(packageName) == FetchState.RUNNING) {
                    return;
                }
                setState(packageName, FetchState.RUNNING);
            }
            fetchPluginData(packageName);
        }
    }

    private void postEmptyResult(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            setState(packageName, FetchState.NONE);
            postMessage(packageName);
        }
    }

    private void fetchPluginData(final String packageName) {
        PluginListCallback callback = new PluginListCallback() {
            @Override
            protected void onPluginNetData(String key, PluginNetData plugin) {
                if (!TextUtils.isEmpty(key)) {
                    if (plugin == null) {
                        // A null entry still reaches handleControl, with an empty disable set and
                        // -1 for both version bounds.
                        PluginDBManager.getInstance(PluginControlManager.this.appContext).handleControl(key, new HashSet(), -1L, -1L);
                        return;
                    }
                    Set<Long> disable = PluginActionTaskHelper.parseDisable(plugin.disable);
                    long minVersion = plugin.minVersion;
                    // The upper bound is the server's version only when the update is forced; e.g.
                    // force=true with version=12 gives 12, while force=false gives -1.
                    long maxVersion = plugin.force ? plugin.version : -1L;
                    PluginDBManager.getInstance(PluginControlManager.this.appContext).handleControl(key, disable, minVersion, maxVersion);
                }
            }

            @Override
            public void handleNoResponse(int statusCode, List<NameValuePair<String>> headers) {
                PluginControlManager.this.postEmptyResult(packageName);
            }

            @Override
            public void handleNetException(int state) {
                PluginControlManager.this.postEmptyResult(packageName);
            }

            @Override
            protected void onPluginListReceived(int statusCode, List<NameValuePair<String>> headers, PluginList plugin) {
                if (plugin == null) {
                    PluginControlManager.this.postEmptyResult(packageName);
                    return;
                }
                List<Plugin> plugins = plugin.getPluginList();
                // Each returned plugin is passed to handleNet; whether the list is empty or not,
                // the state is reset and the message posted.
                if (plugins != null && plugins.size() != 0) {
                    for (Plugin curPlugin : plugins) {
                        PluginDBManager.getInstance(PluginControlManager.this.appContext).handleNet(curPlugin);
                    }
                    PluginControlManager.this.postEmptyResult(packageName);
                    return;
                }
                PluginControlManager.this.postEmptyResult(packageName);
            }
        };
        // 宿主未提供数据时自行发起请求
        boolean inHost = NetCallbackManager.getInstance(this.appContext).getNetDataCallback().getNetDataInHost(packageName, callback);
        // The host callback gets the first chance; only if it reports that it did not take the
        // request does a PluginNetTask run with the same callback.
        if (!inHost) {
            PluginNetTask messageWorker = new PluginNetTask(this.appContext, packageName);
            messageWorker.setCallback(callback);
            messageWorker.execute();
        }
    }

    private FetchState getState(String packageName) {
        FetchState fetchState;
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                fetchState = FetchState.NONE;
            } else if (this.stateMap.containsKey(packageName)) {
                fetchState = this.stateMap.get(packageName);
            } else {
                fetchState = FetchState.NONE;
            }
        }
        return fetchState;
    }

    private void postMessage(String packageName) {
        Handler currentHandler;
        synchronized (this) {
            // The handler is read under the lock and used outside it; with no handler set, the
            // state is still reset but nothing is posted.
            currentHandler = this.handler;
        }
        if (currentHandler != null) {
            currentHandler.obtainMessage(1, packageName).sendToTarget();
        }
    }
}
