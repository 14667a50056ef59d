/*
 * Describes the call that binds this device with an access token and a generated verification
 * code; the reply adds a "message" string to the common status fields.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import org.json.JSONObject;

/**
 * 设备绑定验证，获取token
 * 
 */
public class BindDeviceRequest implements ApiRequest<BindDeviceRequest.Response> {

    public static class Response extends ApiResponse {
        public String message;

        public Response(final JSONObject json) throws Exception {
            super(json);
            // "message" is read separately from the "msg" key that already fills errorMsg.
            message = json.optString("message");
        }
    }

    public BindDeviceRequest(final String accessToken, final String code) {
        this.accessToken = accessToken;
        this.code = code;
    }

    // access token
    public String accessToken;
    // 生成的验证码
    public String code;

    @Override
    public Uri uri() {
        // Parameters go in the order accessToken, then code, and Uri.Builder percent-encodes each
        // value.
        return Uri.parse("policy/bind/bindDevice").buildUpon().appendQueryParameter("accessToken", accessToken)
                .appendQueryParameter("code", code).build();
    }

    @Override
    public Class<Response> responseClass() {
        return Response.class;
    }

}
