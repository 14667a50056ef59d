package com.baidu.hi.webapp.core.webview.views;

/**
 * Told where a page's native input bar now starts, so the page can keep its content above it.
 */
public interface InputViewListener {

    /**
     * @param inputId the page's id of the input bar
     * @param y       top of the bar in the page's container, or -1 when the bar's panel is hidden
     */
    void onGlobalChange(String inputId, int y);
}
