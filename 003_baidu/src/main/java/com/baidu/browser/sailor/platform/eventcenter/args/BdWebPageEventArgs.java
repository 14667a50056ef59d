/*
 * Base arguments for events tied to one web view and URL, with an optional WebViewControl.
 * Overriding getWebView is what lets EventFilter check feature switches and intents, and lets
 * async delivery stop for destroyed views.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.ResultCallback;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.WebViewControl;

public class BdWebPageEventArgs<T> extends BdSailorEventArgs<T> {
    private WebViewControl mControl;
    private BdWebView mWebView;
    private String mUrl;

    /**
     * Without a callback argument the implicit super() gives a fresh ResultCallback, so results
     * can still be stored.
     */
    public BdWebPageEventArgs(BdWebView webView, WebViewControl webviewControl, String url) {
        init(webView);
        mControl = webviewControl;
        mUrl = url;
    }

    public BdWebPageEventArgs(BdWebView webView, WebViewControl webviewControl, String url,
                              ResultCallback<T> callback) {
        super(callback);
        init(webView);
        mControl = webviewControl;
        mUrl = url;
    }

    /**
     * This and the two-argument constructor leave the control null until setMultiWebViewControllor
     * is called.
     */
    public BdWebPageEventArgs(BdWebView webView, String url, ResultCallback<T> callback) {
        super(callback);
        init(webView);
        mUrl = url;
    }

    public BdWebPageEventArgs(BdWebView webView, String url) {
        init(webView);
        mUrl = url;
    }

    private void init(BdWebView webView) {
        mWebView = webView;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public BdWebView getWebView() {
        return mWebView;
    }

    public void setMultiWebViewControllor(WebViewControl controller) {
        mControl = controller;
    }

    public WebViewControl getWebViewControl(){
        return mControl;
    }
}
