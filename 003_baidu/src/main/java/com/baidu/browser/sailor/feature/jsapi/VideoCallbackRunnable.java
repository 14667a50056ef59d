/*
 * Task posted by VideoJsApi.onVideoEvent. It lets the webview's client handle a video event and
 * sends the client's answer back to the page as a quoted callback script.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.BdWebView;

class VideoCallbackRunnable implements Runnable {

    VideoCallbackRunnable(VideoJsApi owner, BdWebView webView, int action,
            String json, String callback) {
        this.owner = owner;
        this.webView = webView;
        this.action = action;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // webview已销毁或没有client时不处理
            if (null == webView || webView.isDestroyed()
                    || webView.getWebViewClient() == null) {
                return;
            }

            String func = webView.getWebViewClient().handleVideoEvent(
                    action, json);
            // A null answer from the client is sent as an empty string, so the callback still
            // fires.
            func = func == null ? "" : func;
            String jsFunc = RegexUtil.buildQuotedCallback(callback, func, "'");
            BdLog.d("VideoJs", "video script = " + jsFunc);
            // The script runs through loadUrl on the same webview. Any exception along the way is
            // only logged.
            webView.loadUrl(jsFunc);
        } catch (Exception e) {
            BdLog.printStackTrace(e);
        }
    }

    final VideoJsApi owner;
    final BdWebView webView;
    final int action;
    final String json;
    final String callback;
}
