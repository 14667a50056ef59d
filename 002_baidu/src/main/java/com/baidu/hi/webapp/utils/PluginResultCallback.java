/*
 * Single-method callback that receives the outcome, of type T, of a plugin call.
 */
package com.baidu.hi.webapp.utils;

/**
 * Told the outcome of a call into a plugin.
 *
 * @param <T> type of the outcome (a status code, for example)
 */
public interface PluginResultCallback<T> {

    void call(T result);
}
