/*
 * Immutable name-value pair; toString joins them as "name: value", printing null parts as "null".
 */
package com.baidu.hi.http;

/**
 * One HTTP header: a name and its value, as sent with a request or read from a response.
 */
public class HttpHeader {
    private final String name;
    private final String value;

    /**
     * No checks: null or any text is stored as given.
     */
    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
