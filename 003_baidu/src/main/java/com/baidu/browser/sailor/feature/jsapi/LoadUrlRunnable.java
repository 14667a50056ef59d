/*
 * Task posted by VideoJsApi.callJsFunction that loads a prepared javascript: URL into the captured
 * webview.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.sailor.webkit.BdWebView;

class LoadUrlRunnable implements Runnable {

    LoadUrlRunnable(VideoJsApi owner, BdWebView webView, String script) {
        this.owner = owner;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        // If the webview is null or was destroyed before the task runs, the script is dropped.
        if (webView != null && !webView.isDestroyed()) {
            webView.loadUrl(script);
        }
    }

    final VideoJsApi owner;
    final BdWebView webView;
    final String script;
}
