/*
 * Relays plugin-center refresh events to UI handlers. One handler receives whole-list refresh
 * messages, and another receives per-item messages for download progress, pause, network data and
 * install. Both handlers are set and read under the instance lock. Each send method copies the
 * current handler first, so a message is simply dropped when no handler is registered.
 */
package com.baidu.searchbox.aps.center.ui.center;

import android.content.Context;
import android.os.Handler;

/**
 * plug-in center data interface
 */
public final class PluginCenterDataManager {
    public static final String TAG = "PluginCenterDataManager";

    /**
     * Message what codes: 1 goes to the list handler, and 2 to 5 go to the item handler.
     */
    public static final int REFRESH_PLUGIN_CENTER_LIST_MSG = 1;
    public static final int REFRESH_PLUGIN_CENTER_LIST_ITEM_PAUSE_MSG = 2;
    public static final int REFRESH_PLUGIN_CENTER_LIST_ITEM_DOWNLOAD_MSG = 3;
    public static final int REFRESH_PLUGIN_CENTER_LIST_ITEM_NET_MSG = 4;
    public static final int REFRESH_PLUGIN_CENTER_LIST_ITEM_INSTALL_MSG = 5;

    private static PluginCenterDataManager sInstance;
    private Context mAppContext;

    /**
     * Set by the UI and may be null. Passing null to the setter stops the matching messages.
     */
    private Handler mRefreshPluginListHandler;
    private Handler mRefreshPluginListItemHandler;

    private PluginCenterDataManager(Context con) {
        mAppContext = con.getApplicationContext();
    }

    public static PluginCenterDataManager getInstance(Context con) {
        synchronized (PluginCenterDataManager.class) {
            if (sInstance == null) {
                sInstance = new PluginCenterDataManager(con);
            }
        }
        return sInstance;
    }

    public void sendMsgToPluginCenter() {
        Handler handler = null;
        synchronized (this) {
            handler = mRefreshPluginListHandler;
        }
        if (handler != null) {
            handler.obtainMessage(REFRESH_PLUGIN_CENTER_LIST_MSG).sendToTarget();
        }
    }

    /**
     * Sends code 3 with progress in arg1, status in arg2 and the package name as obj. For example,
     * progress 40 and status 1 give arg1=40 and arg2=1.
     */
    public void sendMsgToPluginCenterUpdateDownload(String packageName, int progress, int status) {
        Handler handler = null;
        synchronized (this) {
            handler = mRefreshPluginListItemHandler;
        }
        if (handler != null) {
            handler.obtainMessage(REFRESH_PLUGIN_CENTER_LIST_ITEM_DOWNLOAD_MSG, progress, status, packageName)
                    .sendToTarget();
        }
    }

    /**
     * Same layout as the download message, but with code 2.
     */
    public void sendMsgToPluginCenterUpdatePause(String packageName, int progress, int status) {
        Handler handler = null;
        synchronized (this) {
            handler = mRefreshPluginListItemHandler;
        }
        if (handler != null) {
            handler.obtainMessage(REFRESH_PLUGIN_CENTER_LIST_ITEM_PAUSE_MSG, progress, status, packageName)
                    .sendToTarget();
        }
    }

    /**
     * Sends code 4 with only the package name as obj, so arg1 and arg2 stay 0.
     */
    public void sendMsgToPluginCenterUpdateNet(String packageName) {
        Handler handler = null;
        synchronized (this) {
            handler = mRefreshPluginListItemHandler;
        }
        if (handler != null) {
            handler.obtainMessage(REFRESH_PLUGIN_CENTER_LIST_ITEM_NET_MSG, packageName).sendToTarget();
        }
    }

    /**
     * Sends code 5 with the package name as obj.
     */
    public void sendMsgToPluginCenterUpdateInstall(String packageName) {
        Handler handler = null;
        synchronized (this) {
            handler = mRefreshPluginListItemHandler;
        }
        if (handler != null) {
            handler.obtainMessage(REFRESH_PLUGIN_CENTER_LIST_ITEM_INSTALL_MSG, packageName).sendToTarget();
        }
    }

    /**
     * Passing null stops list refresh messages from being sent.
     */
    public void setRefreshPluginListHandler(Handler handler) {
        synchronized (this) {
            mRefreshPluginListHandler = handler;
        }
    }

    public void setRefreshPluginListItemHandler(Handler handler) {
        synchronized (this) {
            mRefreshPluginListItemHandler = handler;
        }
    }
}
