/*
 * Answers a page's call directly. The script bridge turns a null answer into an empty string.
 */
package com.baidu.browser.sailor.platform.jsruntime;

/**
 * A set of calls pages make by name and wait for: the answer is returned at once.
 */
public interface JsRuntimeHandler {

    String dispatchForResult(String method, String params, String callback);
}
