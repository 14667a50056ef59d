/*
 * Returns a new ProxyHttpClient for the given context on every call; nothing is pooled or reused,
 * so closing it is left to the caller.
 */
package com.baidu.searchbox.aps.net.base;

import android.content.Context;

import com.baidu.android.common.net.ProxyHttpClient;

/**
 * Makes the HTTP clients the plugin center downloads with; each caller closes its own.
 */
public final class ProxyHttpClientFactory {

    private ProxyHttpClientFactory() {
    }

    public static ProxyHttpClient createHttpClient(Context context) {
        return new ProxyHttpClient(context);
    }
}
