/*
 * Task queued by InputJsApi for showValidateComponent. It asks the hosting sailor webview to show
 * its validation component, passing the page's parameter string and callback. As with the
 * comment-panel task, the webview is captured at dispatch and its state is checked only when the
 * task runs.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.view.ViewGroup;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.webkit.BdWebView;

class ValidateComponentRunnable implements Runnable {
    ValidateComponentRunnable(InputJsApi owner, BdWebView webView, String aParams,
            String callbackUrl) {
        this.owner = owner;
        this.webView = webView;
        this.validateParam = aParams;
        this.validateValue = callbackUrl;
    }

    @Override
    public void run() {
        // Nothing is shown unless the captured webview is still alive and ready.
        if (null != webView && !webView.isDestroyed()
                && webView.isReady()) {
            try {
                BdSailorWebView webViewExt = BdSailor.getInstance().getCurSailorWebView();
                // The current sailor webview from BdSailor takes precedence. Only when there is
                // none is the owner looked up as the grandparent view, which must be a
                // BdSailorWebView.
                if (webViewExt != null) {
                    webViewExt.getWebViewExt().onShowValidateComponent(validateParam, validateValue);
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
                        ((BdSailorWebView) parent2).getWebViewExt().onShowValidateComponent(validateParam,
                                validateValue);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a parent that is not a ViewGroup, is logged and dropped.
                BdLog.printStackTrace(e);
            }
        }
    }

    final InputJsApi owner;
    final BdWebView webView;
    final String validateParam;
    final String validateValue;
}
