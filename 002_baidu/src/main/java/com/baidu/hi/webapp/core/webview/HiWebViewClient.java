/*
 * Forwards page lifecycle, load error, authentication, key, URL and request-interception events
 * from the Sailor engine to a single WebViewCallback, casting each view to HiWebView. The
 * lifecycle and load-error hooks run the base behaviour first and then notify the callback. The
 * decision hooks let the callback's answer replace the base answer whenever a callback is set. The
 * callback arrives through setIWebEvenListener, which HiWebView.setWebController calls. Until then
 * it is null, and each hook either falls back to the base class or does nothing.
 */
package com.baidu.hi.webapp.core.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClient;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.WebResourceResponse;

/**
 * web容器的WebViewClient，将页面事件转发给监听器
 */
public final class HiWebViewClient extends BdSailorWebViewClient {

    /**
     * web页面事件监听
     */
    private WebViewCallback mWebEvenListener = null;

    public WebViewCallback getWebEvenListener() {
        return mWebEvenListener;
    }

    @Override
    public final void onPageFinished(final BdSailorWebView view, final String url) {
        super.onPageFinished(view, url);
        if (null != mWebEvenListener) {
            // The cast assumes this client is attached to a HiWebView, as HiWebView.init arranges;
            // any other view type would throw ClassCastException.
            mWebEvenListener.onPageFinished((HiWebView) view, url);
        }
    }

    @Override
    public final void onPageStarted(final BdSailorWebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (null != mWebEvenListener) {
            mWebEvenListener.onPageStarted((HiWebView) view, url, favicon);
        }
    }

    @Override
    public final void onReceivedError(final BdSailorWebView view, final int errorCode, final String description,
                                final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (null != mWebEvenListener) {
            mWebEvenListener.onReceivedError((HiWebView) view, errorCode, description, failingUrl);
        }
    }

    /**
     * Neither this method nor the SSL one below calls the base class, so without a callback
     * nothing here answers the handler. With a callback, the callback receives the handler and
     * must respond to it.
     */
    public final void onReceivedHttpAuthRequest(final BdSailorWebView view, final HttpAuthHandler handler,
            final String host, final String realm) {
        if (null != mWebEvenListener) {
            mWebEvenListener.onReceivedHttpAuthRequest((HiWebView) view, handler, host, realm);
        }
    }

    public final void onReceivedSslError(final BdSailorWebView view, final SslErrorHandler handler, final SslError error) {
        if (null != mWebEvenListener) {
            mWebEvenListener.onReceivedSslError((HiWebView) view, handler, error);
        }
    }

    /**
     * 设置web事件拦截监听器
     *
     * @param iWebEvenListener 拦截监听器
     */
    public final void setIWebEvenListener(final WebViewCallback iWebEvenListener) {
        this.mWebEvenListener = iWebEvenListener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final BdSailorWebView view, final String url) {
        // When a callback is set, its response is returned even if it is null. A null response
        // lets the engine load the request itself instead of consulting the base class.
        WebResourceResponse webResourceResponse = null;
        if (null != mWebEvenListener) {
            webResourceResponse = mWebEvenListener.shouldInterceptRequest((HiWebView) view, url);
        }

        if (null != mWebEvenListener) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(final BdSailorWebView view, final KeyEvent event) {
        // The callback's result is final: true tells the engine the app consumed the key.
        if (null != mWebEvenListener) {
            return mWebEvenListener.shouldOverrideKeyEvent((HiWebView) view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final BdSailorWebView view, final String url) {
        // When a callback is set, its result decides alone: true keeps the engine from loading the
        // URL, and false lets the load proceed.
        if (mWebEvenListener != null) {
            return mWebEvenListener.shouldOverrideUrlLoading((HiWebView) view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
