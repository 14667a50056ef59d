/*
 * Task queued by InputJsApi for the showCommonInput call. It asks the hosting sailor webview to
 * show its comment panel, passing the page's parameter string and callback. The webview is
 * captured when the call is dispatched, but its state is checked only when the task runs.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.view.ViewGroup;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.webkit.BdWebView;

class CommonInputRunnable implements Runnable {
    CommonInputRunnable(InputJsApi owner, BdWebView webView, String aParams, String callbackUrl) {
        this.owner = owner;
        this.webView = webView;
        this.commentParam = aParams;
        this.commentValue = callbackUrl;
    }

    @Override
    public void run() {
        // The panel is requested only while the captured webview is still alive and ready. A view
        // destroyed between posting and running is skipped without any message.
        if (null != webView && !webView.isDestroyed()
                && webView.isReady()) {
            try {
                BdSailorWebView webViewExt = BdSailor.getInstance().getCurSailorWebView();
                // When BdSailor reports a current sailor webview, that one is used no matter which
                // view made the call. Otherwise the owner is found by taking the grandparent view,
                // which must be a BdSailorWebView.
                if (webViewExt != null) {
                    webViewExt.getWebViewExt().onShowCommentPanel(commentParam, commentValue);
                } else {
                    ViewGroup parent1 = (ViewGroup) webView.getParent();

                    if (null == parent1) {
                        return;
                    }

                    ViewGroup parent2 = (ViewGroup) parent1.getParent();

                    if (null == parent2) {
                        return;
                    }

                    if (parent2 instanceof BdSailorWebView) {
                        ((BdSailorWebView) parent2).getWebViewExt().onShowCommentPanel(commentParam,
                                commentValue);
                    }
                }
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }

        }
    }

    final InputJsApi owner;
    final BdWebView webView;
    final String commentParam;
    final String commentValue;
}
