/*
 * Text-search event carrying the web view, URL and the searched text; it returns no result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdTextSearchEventArgs extends BdWebPageEventArgs<Void> {
    private String mText;

    public String getText() {
        return mText;
    }

    public BdTextSearchEventArgs(BdWebView webView, String url, String text) {
        super(webView, url);
        mText = text;
    }

}
