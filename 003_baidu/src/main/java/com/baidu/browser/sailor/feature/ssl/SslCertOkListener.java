/*
 * Click listener that carries the context of one SSL error. A click on the certificate dialog
 * hands the view, handler and error back to SslFeature.onReceivedSslError.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

/**
 * OK on the certificate details of an SSL error goes back to the warning; the handler is still
 * waiting for its answer there.
 */
class SslCertOkListener implements DialogInterface.OnClickListener {
    final SslFeature owner;
    final BdWebView view;
    final SslErrorHandler sslHandler;
    final SslError sslError;

    SslCertOkListener(SslFeature feature, BdWebView webview, SslErrorHandler handler, SslError error) {
        owner = feature;
        view = webview;
        sslHandler = handler;
        sslError = error;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored; every click takes the same path as a cancel in
        // SslCertCancelListener.
        owner.onReceivedSslError(view, sslHandler, sslError);
    }
}
