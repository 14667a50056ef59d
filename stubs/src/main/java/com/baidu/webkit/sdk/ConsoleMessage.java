/*
 * Stand-in for the in-app browser engine's ConsoleMessage (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView, and this type carries the same calls over to android.webkit.
 */
package com.baidu.webkit.sdk;

public class ConsoleMessage {

    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        this.message = message;
    }

    public String message() {
        return message.message();
    }

    public String sourceId() {
        return message.sourceId();
    }

    public int lineNumber() {
        return message.lineNumber();
    }

    public String messageLevel() {
        return message.messageLevel().name();
    }
}
