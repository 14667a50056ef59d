/*
 * Static factory: init stores the context once, and each createWebView builds a BdWebView on it
 * and makes that view the one WebkitTimerManager reaches the timers through.
 */
package com.baidu.browser.sailor.webkit;

import android.content.Context;

/**
 * Makes the page views of the browser, with the context it was set up with.
 */
public final class WebViewFactory2 {

    private static Context sContext;

    private WebViewFactory2() {
    }

    public static synchronized void init(Context context) {
        // A null context is ignored, so an earlier context stays in use.
        if (context != null) {
            sContext = context;
        }
    }

    /** @return a new page view; its engine's timers are reachable through it */
    public static synchronized BdWebView createWebView() {
        if (sContext == null) {
            // Creating a view before init fails here, with a clear message.
            throw new IllegalStateException("WebViewFactory2.init was not called");
        }
        BdWebView view = new BdWebView(sContext);
        // The newest view replaces any earlier timer view.
        WebkitTimerManager.getInstance().setTimerView(view);
        return view;
    }
}
