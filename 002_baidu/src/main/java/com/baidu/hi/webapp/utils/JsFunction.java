/*
 * One-method callback through which native code hands a value back to a function the page
 * registered.
 */
package com.baidu.hi.webapp.utils;

/**
 * A JS function a page has registered with the native side; calling it hands the value back to the
 * page.
 *
 * @param <T> type of the value handed back
 */
public interface JsFunction<T> {

    void call(T value);
}
