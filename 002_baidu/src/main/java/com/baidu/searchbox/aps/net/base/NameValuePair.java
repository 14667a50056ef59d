/*
 * Immutable pair of a parameter name and a value of any type. NetExecutor URL-encodes both when
 * sending, while toString joins them raw, e.g. "q=a b".
 */
package com.baidu.searchbox.aps.net.base;

/**
 * One named parameter of a request to the plugin server.
 *
 * @param <T> type of the value
 */
public class NameValuePair<T> {

    private final String name;
    private final T value;

    public NameValuePair(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
