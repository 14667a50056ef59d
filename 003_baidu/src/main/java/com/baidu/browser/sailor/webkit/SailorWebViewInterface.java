/*
 * The extra calls a browser page view answers: its history item, its control, and whether it is on
 * top.
 */
package com.baidu.browser.sailor.webkit;

/**
 * What a page view of the browser offers its features beyond the engine's view.
 */
public interface SailorWebViewInterface {

    BdWebHistoryItem getCurrentHistoryItem();

    WebViewControl getControl();

    boolean isTopWebView();
}
