/*
 * ViewPager that starts hidden over a BdSailorWebView and passes touch interception to a
 * WebViewPagerController first.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.baidu.browser.sailor.BdSailorWebView;

/**
 * The pager shown over a browser view while swiping between its pages: it shows the pictures of
 * the page left and the page reached, and its touches go through the controller first.
 */
public class WebViewPager extends ViewPager {

    private final WebViewPagerController controller;
    private final BdSailorWebView webView;

    public WebViewPager(Context context, WebViewPagerController controller, BdSailorWebView webView) {
        super(context);
        this.controller = controller;
        this.webView = webView;
        setVisibility(INVISIBLE);
    }

    public BdSailorWebView getWebView() {
        return webView;
    }

    /** A swipe starts here when the controller takes it; else the pager handles the touch. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller sees every intercepted event first, and when it claims one, ViewPager's
        // own handling is skipped. ViewPager's dragging is consulted only while the pager is
        // visible, so a hidden pager takes touches only when the controller claims them.
        return controller.onPagerTouchEvent(this, ev) || (getVisibility() == VISIBLE && super.onInterceptTouchEvent(ev));
    }
}
