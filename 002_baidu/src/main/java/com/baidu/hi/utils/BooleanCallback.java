/*
 * Generic one-method callback; onResult gets a single value of type T.
 */
package com.baidu.hi.utils;

/**
 * Hands one result back to whoever asked for it.
 */
public interface BooleanCallback<T> {
    void onResult(T result);
}
