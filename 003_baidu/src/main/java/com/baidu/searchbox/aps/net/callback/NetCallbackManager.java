/*
 * Holds the host's NetDataCallback, loaded lazily by reflection from the class named in the
 * meta-data and cached for the process. Its list methods return true when the host answers through
 * the given PluginListCallback, and false when the request is left to the server.
 */
package com.baidu.searchbox.aps.net.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.net.PluginListCallback;
import com.baidu.searchbox.aps.net.base.IResponseHandler;

import java.util.List;

/**
 * Lets the host serve the plugin center's server data itself. The host names its
 * {@link NetDataCallback} class in the manifest meta-data "aps.plugin.callback.net"; without one
 * the center asks its server.
 */
public final class NetCallbackManager {

    private static NetCallbackManager sInstance;

    private NetDataCallback netDataCallback;

    private NetCallbackManager() {
    }

    /**
     * Synchronized on the class so concurrent first calls share one manager.
     */
    public static synchronized NetCallbackManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetCallbackManager();
        }
        return sInstance;
    }

    /**
     * The host's side of the server data.
     */
    public interface NetDataCallback {
        /**
         * @return true when the host serves the plugin list itself, answering through the callback
         */
        boolean getNetDataListInHost(PluginListCallback callback);

        /**
         * @return true when the host serves the list entry of this one plugin itself, answering
         * through the callback
         */
        boolean getNetDataInHost(String packageName, PluginListCallback callback);

        /**
         * Asks the host for the other addresses that the file named by key can be fetched from;
         * the answer (a list of addresses) comes through the callback.
         */
        void getMultiSourceIPList(String key, IResponseHandler.ResponseCallback<List<String>> callback);
    }

    /**
     * @return the host's callback, or one that leaves every request to the server
     */
    public synchronized NetDataCallback getNetDataCallback() {
        // Both the host's class and the fallback are cached, so the meta-data is read only on the
        // first call, even when loading failed.
        if (netDataCallback == null) {
            ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
            if (ai != null && ai.metaData != null) {
                String clsName = ai.metaData.getString("aps.plugin.callback.net");
                if (!TextUtils.isEmpty(clsName)) {
                    try {
                        // The class needs a public constructor without arguments; a missing class
                        // or a failed construction is printed in debug builds only, and the
                        // fallback below takes its place.
                        netDataCallback = (NetDataCallback) Class.forName(clsName).newInstance();
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (netDataCallback == null) {
                netDataCallback = new NetDataCallback() {
                    @Override
                    public boolean getNetDataListInHost(PluginListCallback callback) {
                        return false;
                    }

                    @Override
                    public boolean getNetDataInHost(String packageName, PluginListCallback callback) {
                        return false;
                    }

                    @Override
                    public void getMultiSourceIPList(String key, IResponseHandler.ResponseCallback<List<String>> callback) {
                        // Answers at once with no response, status 0 and null parameters, on the
                        // caller's own thread, so the caller learns that the host has no other
                        // addresses.
                        callback.handleNoResponse(0, null);
                    }
                };
            }
        }
        return netDataCallback;
    }
}
