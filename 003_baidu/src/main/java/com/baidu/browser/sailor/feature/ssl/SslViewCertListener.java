/*
 * Keeps the view, handler and error of one SSL error so that the view-certificate button can open
 * SslFeature's certificate-detail dialog for exactly that error.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

class SslViewCertListener implements DialogInterface.OnClickListener {
    final BdWebView view;
    final SslFeature owner;
    final SslErrorHandler sslHandler;
    final SslError sslError;
    SslViewCertListener(SslFeature feature,
            BdWebView webview, SslErrorHandler handler, SslError error) {
        owner = feature;
        view = webview;
        sslHandler = handler;
        sslError = error;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.showSslWarningDialog(view, sslHandler, sslError);
    }
}
