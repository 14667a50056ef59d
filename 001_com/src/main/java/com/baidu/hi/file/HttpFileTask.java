/*
 * Adds storage for an HTTP response to FileTask. Whoever receives the response calls setResponse,
 * which records code, headers and body and then releases a thread blocked in await.
 */
package com.baidu.hi.file;

import com.baidu.hi.http.HttpHeader;

public abstract class HttpFileTask<T> extends FileTask<T> {
    private int httpCode;
    private HttpHeader[] responseHeaders;
    private String responseText;
    private byte[] rawData;

    protected HttpFileTask() {

    }

    public int getHttpCode() {
        return httpCode;
    }

    public HttpHeader[] getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseText() {
        return responseText;
    }

    protected byte[] getRawData() {
        return rawData;
    }

    public void setResponse(int httpCode, HttpHeader[] responseHeaders, String entity) {
        this.httpCode = httpCode;
        this.responseHeaders = responseHeaders;
        this.responseText = entity;
        // Fields are assigned before the latch is released, so the waiting thread reads the
        // complete response once await returns.
        resume();
    }
}
