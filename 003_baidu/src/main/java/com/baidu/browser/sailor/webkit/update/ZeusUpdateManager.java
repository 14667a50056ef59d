/*
 * Lazily created singleton whose update check only writes a debug log line naming the package.
 */
package com.baidu.browser.sailor.webkit.update;

import android.content.Context;

import com.baidu.browser.core.util.BdLog;

/**
 * Stand-in for the updater of the browser's own page engine (Zeus). This build's engine is
 * Android's own WebView, which the system keeps up to date, so there is nothing to fetch: a check
 * only notes that it was asked for.
 */
public final class ZeusUpdateManager {

    private static ZeusUpdateManager sInstance;

    private final Context mContext;

    private ZeusUpdateManager(Context context) {
        mContext = context;
    }

    public static synchronized ZeusUpdateManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept when there is one, so the singleton holds no
            // activity; the first caller's context wins and later ones are ignored.
            sInstance = new ZeusUpdateManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void checkUpdate(Context context) {
        BdLog.d("webkitUpdate", "engine is the system WebView, no update to check for " + mContext.getPackageName());
    }
}
