/*
 * Builds a GET URL by appending a caller-supplied, already signed query string to the app server's
 * share/appinfo path. It sends the request through the shared HttpClientMgr with no extra
 * parameters or headers and routes the reply to the callback. The callback field is read when the
 * reply arrives, not when load is called, so it may be set or replaced after load. With no
 * callback set, the result is dropped.
 */
package com.baidu.hi.request;

import android.content.Context;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.common.Constant;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;

import java.net.Proxy;
import java.util.Map;

/**
 * Fetches the registered information of a third-party app that shares into the program (name,
 * package, signature), by GET on the app server's share/appinfo with the signed argument list
 * ("api_key=...&t=...&sign=..."). The reply text goes to the callback.
 */
public class AppInfoRequest implements RequestTag {

    private final String argList;
    private Callback callback;

    public AppInfoRequest(String argList) {
        this.argList = argList;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    String getUrl() {
        // argList is appended as given, so it must already be URL-encoded and must not start with
        // '?' or '&'.
        return Constant.APP_SERVER_URL + "share/appinfo?" + argList;
    }

    /**
     * A reply with no text counts as a failure.
     */
    public void load(Context context) {
        HttpClientMgr.getInstance().get(getUrl(), (Map<String, String>) null, (HttpHeader[]) null, new ConnectionListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
                // Neither the status code nor the headers are passed on; callers see only the
                // reply text.
                if (callback == null) {
                    return;
                }
                if (response == null) {
                    callback.onFailure(AppInfoRequest.this, null);
                } else {
                    callback.onSuccess(AppInfoRequest.this, response);
                }
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String response) {
                if (callback != null) {
                    callback.onFailure(AppInfoRequest.this, response);
                }
            }

            // Redirect and proxy notices from the client are ignored by this request.
            @Override
            public void onRedirect(String location) {
            }

            @Override
            public void setProxy(Proxy proxy) {
            }
        });
    }
}
