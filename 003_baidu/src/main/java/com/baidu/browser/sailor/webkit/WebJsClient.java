/*
 * Callback base with one empty method for each call a page script makes. The page view invokes the
 * matching method, and a host subclass overrides the ones it needs. Since every method here is
 * empty, a call the host does not override has no effect.
 */
package com.baidu.browser.sailor.webkit;

/**
 * Calls the browser's own pages (home page, error page, reading mode) make from their scripts.
 * The host overrides the ones it serves; this base leaves each alone.
 */
public class WebJsClient {

    public void onGoBack(BdWebView view) {
    }

    public void onGoForward(BdWebView view) {
    }

    /**
     * The step is passed on unchanged from the page.
     */
    public void onGo(BdWebView view, int step) {
    }

    public void onClick(BdWebView view, String param) {
    }

    public void onReload(BdWebView view) {
    }

    public void onWebJsClientFinished(BdWebView view) {
    }

    public void onPreloadParserFinished(BdWebView view, String param) {
    }

    public void onReadModeDetected(BdWebView view, String param) {
    }

    public void onReadModeExit(BdWebView view, String url, String position) {
    }

    public void onReadModeTagException(BdWebView view, String param) {
    }

    /**
     * Shares its parameter list with onReadModeFinished, so an override can handle both the same
     * way.
     */
    public void onReadModeSingleViewDetected(BdWebView view, String url, int index, int barHeight, int contentNum,
            boolean infoSet, boolean listShrink) {
    }

    public void onReadModeFinished(BdWebView view, String url, int index, int barHeight, int contentNum,
            boolean infoSet, boolean listShrink) {
    }

    public void onReaderDetected(BdWebView view, String param) {
    }

    public void onReaderImgChecked(BdWebView view, String param) {
    }

    public void onReaderNextPageLoaded(BdWebView view, String url, String content) {
    }

    public void onReaderNextPageLoadError(BdWebView view, String param) {
    }

    /**
     * The only call without a view; its four coordinates arrive as strings, as the page sends
     * them, and any parsing is left to the override.
     */
    public void onGetHotWordCoordinate(String word, String left, String top, String right, String bottom) {
    }

    public void onErrorPageReload(BdWebView view) {
    }
}
