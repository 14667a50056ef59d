/*
 * Runnable that shows the view's safety warning page again through its delegate once the view is
 * attached; it does nothing without a delegate or a warning page.
 */
package com.baidu.browser.sailor.webkit;

import com.baidu.browser.sailor.BdSailorWebViewClientExt.ENativeViewType;

/**
 * Shows the safety warning page of a view again after the view was attached to a window.
 */
final class SafePageAttachTask implements Runnable {

    private final BdWebView webView;

    SafePageAttachTask(BdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        if (webView.viewDelegate != null && webView.safePageView != null) {
            webView.viewDelegate.showNativeView(webView.safePageView, ENativeViewType.SAFE_PAGE_VIEW);
        }
    }
}
