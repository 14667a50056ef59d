/*
 * Single-method callback taking the view, the handler that controls the load and the error;
 * implementers answer through the handler.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

/**
 * Told of a certificate error on a page; decides with the handler whether the load goes on.
 */
public interface SslErrorListener {

    void onReceivedSslError(BdWebView webView, SslErrorHandler handler, SslError error);
}
