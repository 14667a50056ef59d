/*
 * Reopens the page-info dialog for the same view when the certificate dialog is cancelled, passing
 * fromSsl false so that dialog does not lead back to an SSL warning.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class CertCancelListener implements DialogInterface.OnCancelListener {
    final SslFeature owner;
    final BdWebView view;
    CertCancelListener(SslFeature feature, BdWebView webview) {
        owner = feature;
        view = webview;
    }

    public void onCancel(DialogInterface dialog) {
        owner.showPageInfo(view, false);
    }
}
