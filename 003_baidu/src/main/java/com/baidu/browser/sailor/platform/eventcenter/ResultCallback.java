/*
 * Stores the last value passed to onReceiveValue so it can be read later; starts as null.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.webkit.sdk.ValueCallback;

public class ResultCallback<T> implements ValueCallback<T> {
    protected T value;

    public T getValue() {
        return value;
    }

    @Override
    public void onReceiveValue(T value) {
        this.value = value;
    }
}
