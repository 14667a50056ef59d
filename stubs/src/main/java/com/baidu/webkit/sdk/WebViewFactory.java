/*
 * Stand-in for the browser engine's view factory (com.baidu.webkit.sdk.WebViewFactory): the engine
 * is Android's own WebView here; this holds the application context the engine was set up with.
 */
package com.baidu.webkit.sdk;

import android.content.Context;

public final class WebViewFactory {

    private static Context sContext;

    private WebViewFactory() {
    }

    public static synchronized void setContext(Context context) {
        sContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    public static synchronized Context getContext() {
        return sContext;
    }
}
