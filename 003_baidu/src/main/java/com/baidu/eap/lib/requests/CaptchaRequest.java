/*
 * Requests a captcha image for a captcha key. The full query is built once in the constructor and
 * returned unchanged by uri(); it holds device and client details from ClientInfoHelper and the
 * app key from AppConfig. The image URL and key in the reply come from a nested "data" object.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import org.json.JSONObject;

/**
 * 获取验证码
 * 
 */
public class CaptchaRequest implements ApiRequest<CaptchaRequest.Response> {

    public static class Response extends ApiResponse {

        public String imageUrl;
        public String vcodeKey;

        public Response(final JSONObject json) throws Exception {
            super(json);
            JSONObject res = json.optJSONObject("data");
            // If "data" is absent both fields stay null, unlike the empty strings optString gives
            // for keys missing inside it.
            if (res != null) {
                imageUrl = res.optString("imageUrl");
                vcodeKey = res.optString("vcodeKey");
            }

        }

    }

    /**
     * Device and client values are read only here, so later changes to them do not show in uri().
     */
    public CaptchaRequest(final AppConfig session, final String captchaKey) {

        Uri.Builder builder = Uri.parse("/eap-cas-person/common/verify/image/generator").buildUpon()
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(session.getContext()))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("clientOs", ClientInfoHelper.getClientOs())
                .appendQueryParameter("clientVersion", ClientInfoHelper.getClientVersion())
                .appendQueryParameter("info", "").appendQueryParameter("appKey", session.getAppKey())
                .appendQueryParameter("captchaKey", captchaKey);

        uri = builder.build();
    }

    private Uri uri;

    @Override
    public Uri uri() {
        return uri;
    }

    @Override
    public Class<Response> responseClass() {
        return Response.class;
    }

}
