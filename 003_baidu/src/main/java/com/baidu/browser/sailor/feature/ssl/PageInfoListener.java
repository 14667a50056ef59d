/*
 * Handles the page-info dialog's view-certificate button.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class PageInfoListener implements DialogInterface.OnClickListener {
    final SslFeature owner;
    final boolean showCertificate;
    final BdWebView view;
    PageInfoListener(SslFeature feature, boolean fromSsl, BdWebView webview) {
        owner = feature;
        showCertificate = fromSsl;
        view = webview;
    }

    /**
     * showCertificate holds the fromSsl flag: when true, the owner's stored handler and error
     * reopen the SSL warning; otherwise the certificate dialog opens only if the view has a
     * certificate.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (showCertificate) {
            owner.showSslWarningDialog(view, owner.sslHandler, owner.sslError);
        } else if (view.getCertificate() != null) {
            owner.showCertificateDialog(view);
            return;
        }
    }
}
