/*
 * Logs in with a token from a third party. The query carries the token type, company ID and device
 * details, and the class also implements SignedRequest. The reply adds user and third-party
 * identity fields read from a nested "data" object.
 */
package com.baidu.eap.lib.requests;

import android.content.Context;
import android.net.Uri;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.eap.lib.IEAPSessionManager;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;
import com.baidu.eap.lib.network.SignedRequest;

import org.json.JSONObject;

/**
 * 三方赋能登陆API请求
 * 
 */
public class ThirdLoginRequest implements ApiRequest<ThirdLoginRequest.Response>, SignedRequest {
    private final Uri uri;

    public static class Response extends ApiResponse {
        public long uid;
        public int utype;
        public String account;
        public String token;
        public String tid;
        public String taccount;
        public String ttoken;

        public Response(final JSONObject data) throws Exception {
            super(data);
            errorMsg = data.optString("msg");
            JSONObject result = data.optJSONObject("data");
            // Without "data", uid and utype stay 0 and the string fields stay null.
            if (result != null) {
                account = result.optString("account");
                uid = result.optLong("uid");
                token = result.optString("token");
                utype = result.optInt("utype");
                tid = result.optString("tid");
                ttoken = result.optString("ttoken");
                taccount = result.optString("taccount");
            }
        }
    }

    /**
     * No app key, client OS or client version is added here, unlike the other login requests.
     */
    public ThirdLoginRequest(final AppConfig session, final IEAPSessionManager.ThirdPartyTokenType tpt, final String token) {

        final Context context = session.getContext();
        // thirdType is the enum's ordinal, so the first ThirdPartyTokenType constant sends "0".
        // Reordering the constants changes the number the server receives.
        uri = Uri.parse("/eap-cas-third/third/sdk/login").buildUpon()
                .appendQueryParameter("thirdType", Integer.toString(tpt.ordinal()))
                .appendQueryParameter("companyId", session.getCompanyId())
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(context))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("bduss", token) // token 这里是百度账号的token
                .build();
    }

    @Override
    public Uri uri() {
        return uri;
    }

    @Override
    public Class<Response> responseClass() {
        return Response.class;
    }

}
