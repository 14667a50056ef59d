/*
 * Cancels the stored SslErrorHandler when the warning dialog is dismissed without a button, such
 * as with the back key, so a dismissal counts as declining.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnCancelListener   {
    final SslFeature owner;
    final SslErrorHandler sslHandler;
    SslCancelListener(SslFeature feature, SslErrorHandler handler) {
        owner = feature;
        sslHandler = handler;
    }

    public void onCancel(DialogInterface dialog) {
        sslHandler.cancel();
    }
}
