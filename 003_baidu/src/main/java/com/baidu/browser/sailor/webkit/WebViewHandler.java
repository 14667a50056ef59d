/*
 * Handler on the given looper that turns the view's queued messages into calls on the view; every
 * message is dropped once the view is destroyed.
 */
package com.baidu.browser.sailor.webkit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The page view's own messages: a debounced reload (1), the page finished (1048832), and leaving a
 * page that asked to be left (1048833).
 */
final class WebViewHandler extends Handler {

    static final int MSG_RELOAD = 1;
    static final int MSG_PAGE_FINISHED = 1048832;
    static final int MSG_LEAVE_PAGE = 1048833;

    private final BdWebView webView;

    WebViewHandler(BdWebView webView, Looper looper) {
        super(looper);
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can still arrive after destroy; this check keeps them from calling into a
        // destroyed view.
        if (webView.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case MSG_RELOAD:
                webView.reloadNow();
                break;
            case MSG_PAGE_FINISHED:
                webView.updateNativeViews();
                break;
            case MSG_LEAVE_PAGE:
                // Leaving is skipped when there is no earlier entry, so the page simply stays.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            default:
                break;
        }
    }
}
