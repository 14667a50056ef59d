/*
 * Title-received event carrying the web view, URL and the new page title; it returns no result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdReceivedTitleEventArgs extends BdWebPageEventArgs<Void> {
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public BdReceivedTitleEventArgs(BdWebView webView, String url, String title) {
        super(webView, url);
        mTitle = title;
    }

}
