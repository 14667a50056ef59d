/*
 * Sends a logout for a pair of access and EAP tokens, and the reply is read only as the common
 * status fields. The URI is rebuilt on every uri() call, so device and client details are read at
 * that moment. The app key and context are captured at construction.
 */
package com.baidu.eap.lib.requests;

import android.content.Context;
import android.net.Uri;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

/**
 * 登出的请求 {"code":200,"msg":""}
 * 
 */
public class LogoutRequest implements ApiRequest<ApiResponse> {

    private final String accToken;
    private final String eapToken;
    private final String appkey;
    private final Context context;

    public LogoutRequest(final AppConfig session, final String accToken, final String eapToken) {
        // Reads the appKey field directly, where the other requests call getAppKey.
        this.appkey = session.appKey;
        this.accToken = accToken;
        this.eapToken = eapToken;
        this.context = session.getContext();
    }

    @Override
    public Uri uri() {
        return Uri
                .parse("/eap-cas-person/auth/logout")
                .buildUpon()
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(context))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("clientOs", ClientInfoHelper.getClientOs())
                .appendQueryParameter("clientVersion", ClientInfoHelper.getClientVersion())
                .appendQueryParameter("info", "").appendQueryParameter("appKey", appkey)
                .appendQueryParameter("accToken", accToken).appendQueryParameter("eapToken", eapToken).build();
    }

    @Override
    public Class<ApiResponse> responseClass() {
        return ApiResponse.class;
    }

}
