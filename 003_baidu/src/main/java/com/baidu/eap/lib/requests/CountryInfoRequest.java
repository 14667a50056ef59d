/*
 * Fetches the country code list. The query, with device, client and app key parameters, is fixed
 * at construction. The reply's "data" array becomes CountryInfo entries in the order the server
 * sent them.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取国家列表
 * 
 */
public class CountryInfoRequest implements ApiRequest<CountryInfoRequest.Response> {

    public static class Response extends ApiResponse {
        /**
         * Initialized at declaration, so the list is empty, never null, when "data" is missing.
         */
        public List<CountryInfo> countryInfoList = new ArrayList<CountryInfo>();

        public Response(final JSONObject json) throws Exception {
            super(json);
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // getJSONObject throws if an element is not an object, and that aborts parsing
                    // of the whole response.
                    JSONObject temp = data.getJSONObject(i);
                    // The array index is the first argument, so the first entry gets 0 and the
                    // second 1. The other values come from the "code", "zh-Hans", "en" and
                    // "ISO3166" keys, defaulting to 0 or an empty string.
                    CountryInfo countryInfo = new CountryInfo(i, temp.optInt("code"), temp.optString("zh-Hans"),
                            temp.optString("en"), temp.optString("ISO3166"));
                    countryInfoList.add(countryInfo);
                }
            }
        }

    }

    public CountryInfoRequest(final AppConfig session) {

        Uri.Builder builder = Uri.parse("/eap-cas-person/common/getCountryCode").buildUpon()
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(session.getContext()))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("clientOs", ClientInfoHelper.getClientOs())
                .appendQueryParameter("clientVersion", ClientInfoHelper.getClientVersion())
                .appendQueryParameter("info", "").appendQueryParameter("appKey", session.getAppKey());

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
