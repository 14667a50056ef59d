package com.baidu.hi.webapp.core.webview.input;

/**
 * Receives what the user sends from a page's input bar.
 */
public interface InputContentCallback {

    /**
     * @param inputId the page's id of the input bar
     * @param content the text sent
     */
    void sendInputContent(String inputId, String content);
}
