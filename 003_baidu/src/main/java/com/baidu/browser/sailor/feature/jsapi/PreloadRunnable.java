/*
 * Runs after a page reports that preload parsing has finished. When allowed, it hands the page to
 * the PRELOADNEXT feature. For that to happen, the webview's control must be a MultiWebViewControl
 * that has no preload view yet, and the feature must be registered and enabled.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.pageload.PageLoadListener;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.platform.multiwebview.MultiWebViewControl;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.WebViewControl;

class PreloadRunnable implements Runnable {
    PreloadRunnable(PreloadJsApi owner, String param) {
        this.owner = owner;
        this.sourceParams = param;
    }

    @Override
    public void run() {
        // The owner's webview is read when the task runs, not when it was posted, and the owner's
        // reference is released straight after.
        final BdWebView webView = owner.mWebView;
        owner.releaseWebViewReference();

        if (webView == null || webView.isDestroyed()) {
            return;
        }

        WebViewControl controlObj = webView.getViewDelegate().getWebViewControl();
        // Any control other than MultiWebViewControl logs an error and stops the task.
        if (!(controlObj instanceof MultiWebViewControl)) {
            BdLog.e("jsapi", "control is not BdMultiWebViewControl");
            return;
        }

        MultiWebViewControl multiWebViewControl = (MultiWebViewControl) controlObj;
        // If the control already has a preload view, nothing more is started.
        if (multiWebViewControl != null
                && !multiWebViewControl.hasPreloadView()) {
            Feature preloadFeature = BdSailorPlatform.getFeatureCenter()
                    .getFeatureByName("PRELOADNEXT");
            if (preloadFeature != null && preloadFeature.isEnable()) {
                // The enabled feature is cast to PageLoadListener and given the control, the
                // webview and the page's parameter string.
                PageLoadListener preload = (PageLoadListener) preloadFeature;
                if (preload != null) {
                    preload.onPageLoad(multiWebViewControl,
                            webView, sourceParams);
                }
            }
        }
    }

    final PreloadJsApi owner;
    final String sourceParams;
}
