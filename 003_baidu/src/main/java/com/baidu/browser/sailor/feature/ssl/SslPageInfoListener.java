/*
 * Click listener that keeps the feature and the view, and on any button asks
 * SslFeature.showPageInfo for that view.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * The page info button on the certificate details of an SSL error: shows the page's info, from
 * which the warning can be opened again.
 */
class SslPageInfoListener implements DialogInterface.OnClickListener {
    final SslFeature owner;
    final BdWebView view;

    SslPageInfoListener(SslFeature feature, BdWebView webview) {
        owner = feature;
        view = webview;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The true flag is passed on every click, and which button was pressed is never looked at.
        owner.showPageInfo(view, true);
    }
}
