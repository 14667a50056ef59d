/*
 * Progress event carrying the web view, URL and the new progress value, stored as given without
 * range checks.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdProgressChangedEventArgs extends BdWebPageEventArgs<Void> {
    private int mNewProgress;

    public BdProgressChangedEventArgs(BdWebView webView, String url, int newProgress) {
        super(webView, url);
        mNewProgress = newProgress;
    }

    public int getNewProgress() {
        return mNewProgress;
    }
}
