/*
 * Dialog cancel listener that holds the context of one SSL error. Cancelling the certificate
 * dialog calls SslFeature.onReceivedSslError again with the same view, handler and error.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

/**
 * Closing the certificate details of an SSL error goes back to the warning, like OK.
 */
class SslCertCancelListener implements DialogInterface.OnCancelListener {
    final SslFeature owner;
    final BdWebView view;
    final SslErrorHandler sslHandler;
    final SslError sslError;

    SslCertCancelListener(SslFeature feature, BdWebView webview, SslErrorHandler handler, SslError error) {
        owner = feature;
        view = webview;
        sslHandler = handler;
        sslError = error;
    }

    public void onCancel(DialogInterface dialog) {
        // Reusing the original handler keeps the pending load waiting; the warning, shown again,
        // makes the decision.
        owner.onReceivedSslError(view, sslHandler, sslError);
    }
}
