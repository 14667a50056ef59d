/*
 * Gives every feature an on/off status and the webview that receives its next JavaScript callback.
 * The script bridge sets the webview before each dispatch, and runJsCallback() uses it once and
 * then drops it, so each callback needs a fresh setCurrentWebView().
 */
package com.baidu.browser.sailor.platform.featurecenter;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.util.BdWebViewUtils;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Base for all features. It keeps an enable flag and the webview for one pending JS callback.
 */
public class BdSailorBaseFeature {

    private static final String TAG = "BdSailorBaseFeature";

    enum FeatureStatus {
        ENABLE, DISABLE
    }

    /**
     * Starts null, so isEnable() is false until enable() is called.
     */
    private Enum<FeatureStatus> mStatus;

    public BdWebView mWebView;

    public boolean isEnable() {
        // Compares against ENABLE only, so both DISABLE and the initial null read as off.
        if (mStatus == FeatureStatus.ENABLE) {
            return true;
        }
        return false;
    }

    public void setCurrentWebView(BdWebView webView) {
        // Set by the script bridge just before a page's call is dispatched, so a later callback
        // goes back to the page that called.
        this.mWebView = webView;
    }

    public void releaseWebViewReference() {
        mWebView = null;
    }

    public void enable() {
        mStatus = FeatureStatus.ENABLE;
    }

    public void disable() {
        mStatus = FeatureStatus.DISABLE;
    }

    protected void runJsCallback(String callBack) {
        if (mWebView != null) {
            // The reference is dropped after each callback. A second call without a new
            // setCurrentWebView only logs.
            BdWebViewUtils.loadJavaScript(mWebView, callBack);
            releaseWebViewReference();
        } else {
            BdLog.d(TAG, "ERROR : current webview is null");
        }
    }

}
