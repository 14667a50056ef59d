/*
 * Adapts a screen callback to a module's yes/no handler. call wraps any value that isn't a JBMap
 * into a new map under the key "data", as text, and asks onCall whether it took it. Only when
 * onCall declines, and both a listener name and a web view were given, does the original value go
 * on to that page function.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.JBUtils;
import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.WritableMapFactory;
import com.baidu.hi.webapp.utils.JsFunction;

/**
 * A listener a module registers with the page's screen, handed the value each time the screen
 * calls it (as the data of a call map); it answers whether it took the value. A value it does not
 * take goes to the page's listener it was made with, if any.
 */
public abstract class HiDelegate implements JsFunction<Object> {

    private final String listener;
    private final IWebView webView;

    public HiDelegate() {
        this(null, null);
    }

    /**
     * @param listener the page's function (dotted name) that gets the values the delegate does not take
     * @param webView  the page's web view
     */
    public HiDelegate(String listener, IWebView webView) {
        this.listener = listener;
        this.webView = webView;
    }

    public abstract boolean onCall(Object arg);

    @Override
    public void call(Object value) {
        Object arg = value;
        if (!(value instanceof JBMap)) {
            WritableMapFactory map = new WritableMapFactory();
            // A null value stays null under "data"; anything else becomes its String.valueOf text,
            // e.g. the number 42 becomes "42".
            map.putString("data", value == null ? null : String.valueOf(value));
            arg = map;
        }
        if (!onCall(arg) && listener != null && webView != null) {
            // Forwards the value as it came in, not the map built above.
            JBUtils.callJsMethod(listener, webView, value);
        }
    }
}
