package com.baidu.browser.sailor.platform.jsruntime;

/**
 * Calls the host adds to a page view's script bridge under a namespace of its own.
 */
public interface ExternalJsFeature extends JsBridge2, JsRuntimeHandler {
}
