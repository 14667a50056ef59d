/*
 * Base class for the file-share HTTP requests. A subclass constructor sets baseUrl, relativeUrl,
 * method and the params body; the caller then sets a ResultListener and calls load, which sends
 * the request through HttpClientMgr. Callbacks on the ConnectionListener write back into this
 * object: a cancel sets cancelled, a proxy fills proxyAddress, and a redirect fills responseText.
 * Success and failure go on to the listener, and headers added with addParam go out with each
 * load.
 */
package com.baidu.hi.file.fileshare.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FileShareLoader {
    /**
     * Set by cancel and by a -2 success callback; load never resets it.
     */
    public boolean cancelled;
    public String baseUrl;
    String responseText;
    String proxyAddress;
    public String relativeUrl;
    protected FSHARE_METHOD_TYPE method;
    protected String params;
    ResultListener loaderListener;
    final boolean ready = false;
    private final List<HttpHeader> headers;

    protected FileShareLoader() {
        cancelled = false;
        headers = new ArrayList<>();
    }

    public String getResponseText() {
        return responseText;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setMethod(FSHARE_METHOD_TYPE method) {
        this.method = method;
    }

    public void setResultListener(ResultListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public abstract String getApiName();

    /**
     * Sets cancelled before asking HttpClientMgr to cancel the requests under tag, so the flag is
     * true whatever the manager does.
     */
    public void cancel(String tag) {
        cancelled = true;
        HttpClientMgr.getInstance().cancel(tag);
    }

    /**
     * Stores key and value as an HTTP header, not in the body; String.valueOf turns a null value
     * into the text "null".
     */
    void addParam(String key, Object value) {
        headers.add(new HttpHeader(key, String.valueOf(value)));
    }

    public void load(@NonNull Context context) {
        // Headers are copied at this point, so any added after load starts are not sent.
        final HttpHeader[] httpHeaders = new HttpHeader[headers.size()];
        headers.toArray(httpHeaders);
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(final int type, final HttpHeader[] headers, String rsp) {
                // -2 marks the task as canceled; any other code (the HTTP status, or -1) is
                // passed on as the result code
                int code = type;
                if (type == -2) {
                    cancelled = true;
                    code = 0;
                }
                // A cancel (-2) reports code 0, so receivers must read cancelled to tell it
                // apart.
                loaderListener.onSuccess(code, headers, rsp);
            }

            @Override
            public void setProxy(Proxy proxy) {
                if (proxy != null) {
                    InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    proxyAddress = addr.toString();
                }
            }

            @Override
            public void onRedirect(String responseText) {
                FileShareLoader.this.responseText = responseText;
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String errMessage) {
                loaderListener.onFailure(statusCode, headers, errMessage);
            }
        };
        // method must be set before load, since a switch on null throws. setResultListener must
        // also come first, because each callback calls loaderListener directly.
        switch (method) {
            case POST:
                HttpClientMgr.getInstance().post(baseUrl + relativeUrl, params, httpHeaders, connectionListener);
                break;
            case GET:
                HttpClientMgr.getInstance().get(baseUrl + relativeUrl, (Map) null, httpHeaders,
                        (BaseCallback) connectionListener);
                break;
            default:
                break;
        }
    }

    public void setParams(String params) {
        this.params = params;
    }
}
