/*
 * Page-finished event carrying only the web view and URL, with no result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdPageFinishedEventArgs extends BdWebPageEventArgs<Void> {
    public BdPageFinishedEventArgs(BdWebView webView, String url) {
        super(webView, url);
    }
}
