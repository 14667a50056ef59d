/*
 * Fetches the tip texts for a failed binding: the request is a fixed path with no parameters, and
 * the reply adds two message strings.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import org.json.JSONObject;

/**
 * 绑定失败提示的请求 {"code":200,"msg":"","message1":"","message2":""}
 * 
 */
public class BindErrorTipsRequest implements ApiRequest<BindErrorTipsRequest.Response> {

    public static class Response extends ApiResponse {
        public String message1;
        public String message2;

        public Response(JSONObject json) throws Exception {
            super(json);
            // A missing key leaves its field as an empty string, never null.
            message1 = json.optString("message1");
            message2 = json.optString("message2");
        }
    }

    @Override
    public Uri uri() {
        return Uri.parse("policy/bind/errorTips");

    }

    @Override
    public Class<Response> responseClass() {
        return BindErrorTipsRequest.Response.class;

    }

}
