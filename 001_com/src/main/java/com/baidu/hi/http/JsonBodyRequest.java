/*
 * An HttpTask that sends its JSONObject as an application/json PUT body. Like the other tasks, it
 * binds to the owning HttpClientMgr through a qualified super call.
 */
package com.baidu.hi.http;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class JsonBodyRequest extends HttpClientMgr.HttpTask {
    final JSONObject body;
    final HttpClientMgr mgr;

    JsonBodyRequest(HttpClientMgr mgr, final String url,
                    HttpHeader[] headers, BaseCallback callback, JSONObject body) {
        mgr.super(url, headers, callback);
        this.mgr = mgr;
        this.body = body;
    }

    @Override
    protected Request createRequest(Request.Builder builder, String url) {
        MediaType type = MediaType.parse("application/json");
        String bodyText;
        // A null body is sent as an empty JSON-typed body rather than failing.
        if (body != null) {
            bodyText = this.body.toString();
        } else {
            bodyText = "";
        }
        return builder.put(RequestBody.create(type, bodyText)).build();
    }
}
