/*
 * When run, calls updateTopControlsState on the stored web view with the fixed arguments false,
 * false and true.
 */
package com.baidu.browser.sailor;

class UpdateTopControlsRunnable implements Runnable {

    final BdSailorWebViewClientExt webViewClientExt;
    final BdSailorWebView webView;

    UpdateTopControlsRunnable(BdSailorWebViewClientExt ext, BdSailorWebView webView) {
        webViewClientExt = ext;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.updateTopControlsState(false, false, true);
    }
}
