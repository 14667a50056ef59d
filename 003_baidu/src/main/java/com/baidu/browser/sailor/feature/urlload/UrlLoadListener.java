/*
 * Boolean hooks asked about a URL in a BdWebView, to override or intercept it, with one variant
 * also given the referer.
 */
package com.baidu.browser.sailor.feature.urlload;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface UrlLoadListener {

    boolean shouldOverrideUrl(BdWebView webView, String url);

    boolean shouldInterceptUrl(BdWebView webView, String url);

    boolean shouldOverrideUrlWithReferer(BdWebView webView, String url, String referer);

}
