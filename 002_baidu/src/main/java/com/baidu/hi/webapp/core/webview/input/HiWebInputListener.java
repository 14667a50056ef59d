package com.baidu.hi.webapp.core.webview.input;

/**
 * The screen's side of a page's native input bar: told what the user sends, text or emotion.
 */
public interface HiWebInputListener extends InputContentCallback {

    /**
     * @param inputId the page's id of the input bar
     * @param emotion the code of the emotion chosen
     */
    void sendInputEmotion(String inputId, String emotion);
}
