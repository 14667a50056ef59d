/*
 * Sends HTTP requests through HttpClientMgr and gathers each reply into a JsonHttpResponse. Each
 * of the three request methods gives HttpClientMgr a ConnectionListener that copies the status
 * code and headers, strips a leading BOM and parses the body with fastjson. It does this the same
 * way whether the call succeeds or fails. A redirect stores only the target URL. A method returns
 * its response object as soon as the HttpClientMgr call returns, and its fields hold whatever the
 * listener has written by then.
 */
package com.baidu.hi.file.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;

import java.net.Proxy;
import java.util.Map;

class JsonRequests {
    /**
     * A mutable holder that the listener callbacks fill in; any field no callback reached keeps
     * its default of 0 or null.
     */
    static class JsonHttpResponse {
        int statusCode;

        /**
         * Written only by onRedirect, which stores the redirect location here.
         */
        String message;

        JSONObject json;

        HttpHeader[] headers;
    }

    static JsonHttpResponse postJsonBody(String url, String json) {
        final JsonHttpResponse response = new JsonHttpResponse();
        HttpClientMgr.getInstance().postBody(url, json, null, new ConnectionListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String resJson) {
                // Stripping the BOM first means the parser never sees a U+FEFF before the opening
                // brace.
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String resJson) {
                // Failure replies are parsed just like successes, so the error body also lands in
                // json and callers must check statusCode to tell the two apart.
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void setProxy(Proxy proxy) {
            }

            @Override
            public void onRedirect(String locationUrl) {
                response.message = locationUrl;
            }
        });
        return response;
    }

    /**
     * Handled the same way as postJsonBody, except that the request body is sent as form fields
     * taken from forms.
     */
    static JsonHttpResponse postJsonForm(String url, Map<String, String> forms) {
        final JsonHttpResponse response = new JsonHttpResponse();
        HttpClientMgr.getInstance().postForm(url, forms, null, new ConnectionListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String resJson) {
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String resJson) {
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void setProxy(Proxy proxy) {
            }

            @Override
            public void onRedirect(String locationUrl) {
                response.message = locationUrl;
            }
        });
        return response;
    }

    /**
     * GET with params as the query string; the reply is read the same way as postJsonBody's.
     */
    static JsonHttpResponse get(String url, Map<String, String> params) {
        final JsonHttpResponse response = new JsonHttpResponse();
        HttpClientMgr.getInstance().get(url, params, null, new ConnectionListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String resJson) {
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String resJson) {
                resJson = stripBom(resJson);
                response.statusCode = statusCode;
                response.headers = headers;
                response.json = JSON.parseObject(resJson);
            }

            @Override
            public void setProxy(Proxy proxy) {
            }

            @Override
            public void onRedirect(String locationUrl) {
                response.message = locationUrl;
            }
        });
        return response;
    }

    static String stripBom(String content) {
        String innerContent = content;
        if (content != null && content.startsWith("\uFEFF")) {
            // remove BOM
            innerContent = content.substring(1);
        }

        return innerContent;
    }
}
