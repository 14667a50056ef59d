/*
 * Load-URL event; the constructor without a WebViewControl leaves it null unless
 * setMultiWebViewControllor is called later, and neither carries a result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.WebViewControl;

public class BdLoadUrlEventArgs extends BdWebPageEventArgs<Void> {
    public BdLoadUrlEventArgs(BdWebView webView, WebViewControl webviewControl, String url) {
        super(webView, webviewControl, url);
    }

    public BdLoadUrlEventArgs(BdWebView webView, String url) {
        super(webView, url);
    }

}
