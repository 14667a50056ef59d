/*
 * Receives page-load calls: one gets the MultiWebViewControl with the view and URL, the other only
 * the view and URL.
 */
package com.baidu.browser.sailor.feature.pageload;

import com.baidu.browser.sailor.platform.multiwebview.MultiWebViewControl;
import com.baidu.browser.sailor.webkit.BdWebView;

public interface PageLoadListener {
    
    void onPageLoad(MultiWebViewControl control, BdWebView webView, String url);
    
    void onPageLoadUrl(BdWebView webView, String url);
}
