/*
 * Runnable that shows the view's error page again through its delegate once the view is attached;
 * it does nothing when the view has no delegate or no error page.
 */
package com.baidu.browser.sailor.webkit;

import com.baidu.browser.sailor.BdSailorWebViewClientExt.ENativeViewType;

/**
 * Shows the error page of a view again after the view was attached to a window.
 */
final class ErrorPageAttachTask implements Runnable {

    private final BdWebView webView;

    ErrorPageAttachTask(BdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        if (webView.viewDelegate != null && webView.errorPageView != null) {
            webView.viewDelegate.showNativeView(webView.errorPageView, ENativeViewType.ERROR_PAGE_VEIEW);
        }
    }
}
