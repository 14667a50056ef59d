/*
 * Stand-in for the in-app browser engine's ValueCallback (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView, and this type carries the same calls over to android.webkit.
 */
package com.baidu.webkit.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
