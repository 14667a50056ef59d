/*
 * The screen-side contract WebViewController implements and hands every event on to. It joins the
 * browser's events with the page-loading ones, so one object takes both.
 */
package com.baidu.hi.webapp.core.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;

import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.WebResourceResponse;

/**
 * All events of a {@link HiWebView}: the browser-side ones of {@link WebViewEventListener} and the
 * page-loading ones {@link HiWebViewClient} hands on, with the activity the page is shown in.
 */
public interface WebViewCallback extends WebViewEventListener {

    Activity getActivity();

    void onPageFinished(HiWebView view, String url);

    void onPageStarted(HiWebView view, String url, Bitmap favicon);

    void onReceivedError(HiWebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpAuthRequest(HiWebView view, HttpAuthHandler handler, String host, String realm);

    void onReceivedSslError(HiWebView view, SslErrorHandler handler, SslError error);

    /**
     * Null lets the request load normally.
     */
    WebResourceResponse shouldInterceptRequest(HiWebView view, String url);

    boolean shouldOverrideKeyEvent(HiWebView view, KeyEvent event);

    /**
     * True means the screen handled the url itself. WebViewController answers false when no screen
     * listens, so the view loads it.
     */
    boolean shouldOverrideUrlLoading(HiWebView view, String url);
}
