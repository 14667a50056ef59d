/*
 * Calls cancel on the SslErrorHandler it was built with on any click, whichever button was
 * pressed.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

/**
 * Cancels the load when the user declines the SSL warning.
 */
class SslCancelButtonListener implements DialogInterface.OnClickListener  {
    final SslFeature owner;
    final SslErrorHandler sslHandler;
    SslCancelButtonListener(SslFeature feature, SslErrorHandler handler) {
        owner = feature;
        sslHandler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        sslHandler.cancel();
    }
}
