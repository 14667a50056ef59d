/*
 * Shared state is the set of package names fetched or in flight and the handler to notify, both
 * guarded by the instance lock, and each grabIcon runs on its own thread. A package is claimed in
 * the set before its thread starts, so a duplicate request returns at once. A failed fetch
 * releases the claim, so a later call can try again.
 */
package com.baidu.searchbox.aps.center.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.utils.CommonUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches plugin icons the center has no file of yet, in the background, once per package until
 * {@link #clearRecord()}; when one arrives the center's handler is sent message 1 with the package
 * name, so it shows the new icon.
 */
public final class PluginIconUpdateManager {

    public static final int MSG_ICON_UPDATED = 1;

    private static PluginIconUpdateManager sInstance;

    private final Context appContext;
    /**
     * Holds the names whose fetch succeeded or is still running.
     */
    private final Set<String> grabbed = new HashSet<>();
    /**
     * Replaced by setRefreshCenterIconHandler and read under the lock by each finished fetch.
     */
    private Handler refreshHandler;

    private PluginIconUpdateManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized PluginIconUpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginIconUpdateManager(context);
        }
        return sInstance;
    }

    /**
     * @param handler told of each icon fetched; null for nobody
     */
    public synchronized void setRefreshCenterIconHandler(Handler handler) {
        refreshHandler = handler;
    }

    /**
     * Forgets which icons were fetched, so each may be fetched again.
     */
    public synchronized void clearRecord() {
        grabbed.clear();
    }

    /**
     * Fetches the package's icon from the url in the background, unless it was fetched already.
     */
    public void grabIcon(final String iconUrl, final String packageName) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (this) {
            // add returns false for a name already present, so a second call for the same package
            // does nothing, even while the first is still running.
            if (!grabbed.add(packageName)) {
                return;
            }
        }
        CommonUtils.newThread(new Runnable() {
            @Override
            public void run() {
                boolean done = ImageUtils.grabToIconFile(appContext, iconUrl, packageName);
                Handler handler;
                synchronized (PluginIconUpdateManager.this) {
                    // Only a failed fetch is forgotten, so a success keeps the package from being
                    // fetched again until clearRecord.
                    if (!done) {
                        grabbed.remove(packageName);
                    }
                    // The handler is copied under the lock and used outside it, so the message
                    // goes to whichever handler was set when this fetch ended.
                    handler = refreshHandler;
                }
                if (done && handler != null) {
                    handler.obtainMessage(MSG_ICON_UPDATED, packageName).sendToTarget();
                }
            }
        }, "PluginIconUpdate_" + packageName).start();
    }
}
