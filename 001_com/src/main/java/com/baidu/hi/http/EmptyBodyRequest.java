/*
 * An HttpTask that builds an HTTP DELETE request with no body from the builder it is given.
 */
package com.baidu.hi.http;

import okhttp3.Request;

/**
 * 请求body为空
 */
class EmptyBodyRequest extends HttpClientMgr.HttpTask {

    final HttpClientMgr mgr;

    EmptyBodyRequest(HttpClientMgr mgr, final String url,
                     HttpHeader[] headers, BaseCallback callback) {
        // HttpTask is an inner class of HttpClientMgr, so the super call must be qualified with
        // the owning mgr instance.
        mgr.super(url, headers, callback);
        this.mgr = mgr;
    }

    @Override
    protected Request createRequest(Request.Builder builder, String url) {
        return builder.delete().build();
    }
}
