/*
 * Stand-in for the Baidu Android common library's ProxyHttpClient, which can't be had here: an
 * Apache HttpClient for one run of requests, closed by its user.
 */
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

public class ProxyHttpClient extends DefaultHttpClient {

    public ProxyHttpClient(Context context) {
    }

    public HttpResponse executeSafely(HttpUriRequest request) throws IOException {
        return execute(request);
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
