/*
 * Page-started event carrying the web view, URL and the favicon given to the constructor, which
 * may be null; no result.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import android.graphics.Bitmap;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdPageStartedEventArgs extends BdWebPageEventArgs<Void> {
    private Bitmap mFavicon;

    public BdPageStartedEventArgs(BdWebView webView, String url, Bitmap favicon) {
        super(webView, url);
        mFavicon = favicon;
    }

    public Bitmap getFavicon(){
        return mFavicon;
    }

}
