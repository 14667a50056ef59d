/*
 * Calls proceed on the SslErrorHandler given at construction, so the load goes on despite the SSL
 * error; SslFeature attaches it to the continue button.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslFeature owner;
    final SslErrorHandler sslHandler;
    SslProceedListener(SslFeature feature, SslErrorHandler handler) {
        owner = feature;
        sslHandler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        sslHandler.proceed();
    }
}
