package com.baidu.browser.sailor;

import android.content.Context;
import android.webkit.WebView;

/**
 * The browser kernel's entry: set up once with the application context before the first
 * {@link BdSailorWebView} is made. The page engine here is Android's own WebView.
 */
public final class BdSailor {

    private static final BdSailor INSTANCE = new BdSailor();

    private Context mAppContext;

    private BdSailor() {
    }

    public static BdSailor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(final Context context) {
        if (mAppContext == null && context != null) {
            mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized boolean isInit() {
        return mAppContext != null;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Clears the engine's resource cache; the engine keeps one cache for all its views.
     */
    public void clearCache(final boolean includeDiskFiles) {
        if (mAppContext != null) {
            new WebView(mAppContext).clearCache(includeDiskFiles);
        }
    }
}
