/*
 * Stand-in for the browser engine's cookie sync (com.baidu.webkit.sdk.CookieSyncManager): the
 * engine is Android's own WebView here, so it syncs the framework's cookie store.
 */
package com.baidu.webkit.sdk;

import android.content.Context;

@SuppressWarnings("deprecation")
public class CookieSyncManager {

    private final android.webkit.CookieSyncManager manager;

    private CookieSyncManager(android.webkit.CookieSyncManager manager) {
        this.manager = manager;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        return new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
    }

    public void sync() {
        manager.sync();
    }

    public void startSync() {
        manager.startSync();
    }

    public void stopSync() {
        manager.stopSync();
    }
}
