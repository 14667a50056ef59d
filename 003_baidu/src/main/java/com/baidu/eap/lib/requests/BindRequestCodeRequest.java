/*
 * Asks the server for a binding verification code for the given access token; the reply carries a
 * message and a period.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import org.json.JSONObject;

/**
 * 申请绑定验证码
 * 
 */
public class BindRequestCodeRequest implements ApiRequest<BindRequestCodeRequest.Response> {

    public static class Response extends ApiResponse {
        public String message;

        public long period;

        /**
         * This constructor leaves code at 0, so isSuccess is false, and message stays null.
         */
        public Response() {
        }

        public Response(JSONObject json) throws Exception {
            super(json);
            message = json.optString("message");
            // period becomes 0 when the key is missing or not numeric.
            period = json.optLong("period");
        }

    }

    private String accessToken;

    public BindRequestCodeRequest(final String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Uri uri() {
        return Uri.parse("policy/bind/requestCode").buildUpon().appendQueryParameter("accessToken", accessToken)
                .build();
    }

    @Override
    public Class<Response> responseClass() {
        return Response.class;
    }

}
