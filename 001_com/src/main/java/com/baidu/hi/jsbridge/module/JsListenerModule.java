/*
 * Base for bridge modules that push events from native code to a page's JS listeners. Both
 * callJsListener overloads, one for a raw WebView and one for an IWebView wrapper, skip an empty
 * listener type or a null view. Otherwise they pass the call straight to JBUtils.callJsMethod.
 */
package com.baidu.hi.jsbridge.module;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.hi.jsbridge.JBUtils;
import com.baidu.hi.jsbridge.common.IWebView;

/**
 * <pre>
 * JS方法回调模块
 * </pre>
 */
public abstract class JsListenerModule extends JsModule {
    /**
     * 调用JS的监听方法
     *
     * @param listenerType 方法类型
     * @param webView WebView
     * @param params     方法参数
     */
    protected static final void callJsListener(@NonNull String listenerType,
                                               @NonNull WebView webView,
                                               @Nullable Object... params) {
        // The @NonNull annotations are not enforced at runtime, so an empty type or null view is
        // checked here and ignored without error.
        if (TextUtils.isEmpty(listenerType) || webView == null) {
            return;
        }
        JBUtils.callJsMethod(listenerType, webView, params);
    }

    /**
     * 调用jS的监听方法
     * @param listenerType 方法类型
     * @param iWebView iWebView
     * @param params     方法参数
     */
    protected static final void callJsListener(@NonNull String listenerType,
                                               @NonNull IWebView iWebView,
                                               @Nullable Object... params) {
        // Same guard as the WebView overload: nothing is sent when either argument is missing.
        if (TextUtils.isEmpty(listenerType) || iWebView == null) {
            return;
        }
        JBUtils.callJsMethod(listenerType, iWebView, params);
    }
}
