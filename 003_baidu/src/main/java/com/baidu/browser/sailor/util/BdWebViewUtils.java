/*
 * Helper that runs script in a page view by loading it as a javascript: url.
 */
package com.baidu.browser.sailor.util;

import com.baidu.webkit.sdk.WebView;

/**
 * Helpers for the page views of the browser.
 */
public final class BdWebViewUtils {

    private BdWebViewUtils() {
    }

    /** Runs the script in the page the view shows; a null view or script does nothing. */
    public static void loadJavaScript(WebView webView, String script) {
        if (webView == null || script == null) {
            return;
        }
        // The prefix is added only when it is missing. "javascript:f()" and "f()" both load
        // "javascript:f()", never a doubled prefix. An empty script loads just "javascript:".
        if (script.startsWith("javascript:")) {
            webView.loadUrl(script);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }
}
