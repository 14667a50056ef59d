/*
 * Parses a JSON reply describing an app to share into a ShareAppInfo and keeps the raw JSON
 * alongside the extracted fields. fetchTime and requestId are not part of the reply; callers set
 * them afterwards. parseShareAppInfo never returns null and never throws JSONException. Empty
 * input, a JSON null and a reply without error_code all give errorCode 200, and a parse error is
 * logged, leaving whatever fields were read before it.
 */
package com.baidu.hi.entity;

import android.webkit.URLUtil;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * * 分享的App信息的实体类
 */
public class ShareAppInfo {
    private int errorCode;
    private String appName;
    private String appLogo;
    private String pkgName;
    private String keyHashes;
    private String errorMsg;
    private String json;
    private String apiKey;
    private long fetchTime;
    private long requestId;

    public static ShareAppInfo parseShareAppInfo(String json) {
        ShareAppInfo shareAppInfo = new ShareAppInfo();
        if (json == null || json.length() == 0) {
            // Empty input counts as success with no data; json stays null in this case.
            shareAppInfo.errorCode = 200;
            return shareAppInfo;
        }
        // The raw text is stored before parsing, so getJson returns it even when parsing fails.
        shareAppInfo.json = json;
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            // A non-object top-level value other than null is handled as a JSON error.
            Object value = jsonParser.nextValue();
            if (value == null || value == JSONObject.NULL) {//无数据
                shareAppInfo.errorCode = 200;
                return shareAppInfo;
            }
            if (!(value instanceof JSONObject)) {
                throw new JSONException("Top-level value is not a JSON object");
            }
            JSONObject jsonObject = (JSONObject) value;
            if (jsonObject.has("error_code")) {
                // error_code is read before every other key; if parsing fails before this point,
                // errorCode keeps its default of 0.
                shareAppInfo.errorCode = jsonObject.getInt("error_code");
            } else {
                shareAppInfo.errorCode = 200;
            }
            if (jsonObject.has("error_msg")) {
                shareAppInfo.errorMsg = jsonObject.getString("error_msg");
            }
            // Each remaining key is optional and is read only when present, so an absent key
            // leaves its field null.
            if (jsonObject.has("app_name")) {
                shareAppInfo.appName = jsonObject.getString("app_name");
            }
            if (jsonObject.has("app_logo")) {
                String appLogo = jsonObject.getString("app_logo");
                // A logo that passes both URL checks is kept as is. Anything else is treated as a
                // relative name and prefixed with a fixed base address, so "logo.png" becomes that
                // base followed by "logo.png".
                if(StringUtils2.isUrl(appLogo)
                        && URLUtil.isValidUrl(appLogo)){
                    shareAppInfo.appLogo = appLogo;
                }else{
                    shareAppInfo.appLogo = "http://cdn.example/store/static/kvt/" +
                            (appLogo == null ? "" : appLogo);
                }
            }
            if (jsonObject.has("pkgname")) {
                shareAppInfo.pkgName = jsonObject.getString("pkgname");
            }
            if (jsonObject.has("key_hashes")) {
                shareAppInfo.keyHashes = jsonObject.getString("key_hashes");
            }
            if (jsonObject.has("api_key")) {
                shareAppInfo.apiKey = jsonObject.getString("api_key");
            }
        } catch (JSONException e) {
            // The exception is swallowed after logging, so the partly filled object is still
            // returned below.
            e.printStackTrace();
            LogUtil.e("ShareAppInfo", e.getMessage());
        }

        return shareAppInfo;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getKeyHashes() {
        return keyHashes;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppName() {
        return appName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getJson() {
        return json;
    }

    public long getRequestId() {
        return requestId;
    }
}
