/*
 * Reopens the page-info dialog for the stored view when OK is pressed on the certificate dialog,
 * passing false so that dialog does not return to an SSL warning.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class CertOkListener implements DialogInterface.OnClickListener {
    final SslFeature owner;
    final BdWebView view;
    CertOkListener(SslFeature feature,
            BdWebView webview) {
        owner = feature;
        view = webview;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.showPageInfo(view, false);
    }
}
