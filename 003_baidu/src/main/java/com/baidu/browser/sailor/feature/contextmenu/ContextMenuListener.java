/*
 * Receives calls to show and hide a context menu over a BdWebView, each with a Handler and the
 * page URL; the At variants add a position, a height and two anchor flags, and the image variant
 * adds an image URL.
 */
package com.baidu.browser.sailor.feature.contextmenu;

import android.os.Handler;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface ContextMenuListener {
    
    void onMenuShow(Handler handler, BdWebView webView, String url);
    
    void onMenuShowAt(Handler handler, BdWebView webView, String url, int x, int y, int height, boolean imgAnchor,
            boolean anchor);
    
    void onMenuImageShow(Handler handler, BdWebView webView, String url, String imageUrl);
    
    void onMenuHide(Handler handler, BdWebView webView, String url);
    
    void onMenuHideAt(Handler handler, BdWebView webView, String url, int x, int y, int height, boolean imgAnchor,
            boolean anchor);
}
