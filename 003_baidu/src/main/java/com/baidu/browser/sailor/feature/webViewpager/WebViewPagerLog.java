/*
 * Holds only the shared log tag; the private constructor prevents instances.
 */
package com.baidu.browser.sailor.feature.webViewpager;

/**
 * The log tag of the swipe between pages.
 */
final class WebViewPagerLog {

    static final String TAG = "WebViewPager";

    private WebViewPagerLog() {
    }
}
