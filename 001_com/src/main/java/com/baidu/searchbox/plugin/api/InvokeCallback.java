/*
 * Single-method callback; PluginInvoker defines the negative status constants and reports failures
 * with a null result.
 */
package com.baidu.searchbox.plugin.api;

/**
 * Receives the result of a plugin method call: a status code (0 success, negative codes for a
 * plugin that is not supported, not installed, failed to load, or was intercepted) and the
 * plugin's result text.
 */
public interface InvokeCallback {
    void onResult(int statusCode, String result);
}
