/*
 * Back/forward navigation event for a web view and URL; the step count is set separately and
 * defaults to 0.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdGoBackForwardEventArgs extends BdWebPageEventArgs<Void> {
    private int mSteps;

    public int getSteps() {
        return mSteps;
    }

    public void setSteps(int steps) {
        mSteps = steps;
    }

    public BdGoBackForwardEventArgs(BdWebView webView, String url) {
        super(webView, url);
    }

}
