/*
 * Immutable pair of url and method, where the method is one of two byte codes. NetExecutor sends
 * POST only for METHOD_POST and treats any other value as GET.
 */
package com.baidu.searchbox.aps.net.base;

/**
 * Where and how a request to the plugin server goes.
 */
public class RequestParams {

    public static final byte METHOD_GET = 1;
    public static final byte METHOD_POST = 2;

    private final String url;
    private final byte method;

    /**
     * @param url    address of the request
     * @param method {@link #METHOD_GET} or {@link #METHOD_POST}
     */
    public RequestParams(String url, byte method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public byte getMethod() {
        return method;
    }
}
