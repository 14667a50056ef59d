/*
 * Stand-in for the in-app browser engine's WebSettings (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView; this type holds the setting values the callers name.
 */
package com.baidu.webkit.sdk;

public abstract class WebSettings {

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }
}
