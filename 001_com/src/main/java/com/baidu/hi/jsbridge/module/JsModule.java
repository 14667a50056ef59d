/*
 * Holds the one web view that a module serves, which JsBridge sets on injection and clears on
 * release. Subclasses supply only the name and their marked methods, and reach the page's context
 * through getContext.
 */
package com.baidu.hi.jsbridge.module;

import android.content.Context;

import com.baidu.hi.jsbridge.common.IWebView;

/**
 * A group of native methods pages call through the JS bridge, under one module name (for example
 * "appnative.page", called from the page as BdHiJs.appnative.page.xxx). The methods pages may call
 * carry {@link JSBridgeMethod}. The bridge attaches the web view the module serves before any call.
 */
public abstract class JsModule {

    /**
     * Null until injectJs runs, and null again after release.
     */
    private IWebView webView;

    /**
     * @return the module's name, dotted for nested namespaces
     */
    public abstract String getModuleName();

    public void setWebView(IWebView webView) {
        this.webView = webView;
    }

    public IWebView getWebView() {
        return webView;
    }

    /**
     * @return the context of the web view the module serves, or null before one is attached
     */
    public Context getContext() {
        return webView != null ? webView.getContext() : null;
    }
}
