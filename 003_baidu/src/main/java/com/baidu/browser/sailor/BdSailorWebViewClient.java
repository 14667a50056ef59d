/*
 * Default handlers for the page events of a BdSailorWebView: the view calls each method as a hook,
 * and a subclass overrides only the events it cares about. The notification hooks do nothing. The
 * two hooks that receive a handler cancel it. The three decision hooks answer so that the engine
 * keeps its normal handling.
 */
package com.baidu.browser.sailor;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;

import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.WebResourceResponse;

/**
 * Page events of a {@link BdSailorWebView}; subclasses override the ones they handle. The
 * defaults are those of a plain web view: the engine loads every url itself and refuses
 * authentication and certificate errors.
 */
public class BdSailorWebViewClient {

    public void onPageStarted(BdSailorWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(BdSailorWebView view, String url) {
    }

    public void onReceivedError(BdSailorWebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpAuthRequest(BdSailorWebView view, HttpAuthHandler handler, String host,
            String realm) {
        // Cancelling answers the request without credentials; an override takes over answering the
        // handler instead.
        handler.cancel();
    }

    public void onReceivedSslError(BdSailorWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public WebResourceResponse shouldInterceptRequest(BdSailorWebView view, String url) {
        // Null lets the engine fetch the url itself; a non-null response is served in place of the
        // network one.
        return null;
    }

    public boolean shouldOverrideKeyEvent(BdSailorWebView view, KeyEvent event) {
        // False leaves the key event to the view; true means the subclass consumed it.
        return false;
    }

    public boolean shouldOverrideUrlLoading(BdSailorWebView view, String url) {
        // False lets the view load the url; true means the subclass handled the navigation itself.
        return false;
    }
}
