/*
 * Visited-history event carrying the web view, URL and whether the visit was a reload; it returns
 * no result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdUpdateVisitedHistoryEventArgs extends BdWebPageEventArgs<Void> {
    private boolean mIsReload;

    public boolean isReload() {
        return mIsReload;
    }

    public BdUpdateVisitedHistoryEventArgs(BdWebView webView, String url, boolean isReload) {
        super(webView, url);
        mIsReload = isReload;
    }

}
