/*
 * Builds the login call. User credentials and device details are gathered into an inner query
 * string, which the supplied Encryptor turns into the loginMsg parameter. Then come the
 * verification fields, an optional country code and the plain device and client details.
 * Everything is fixed in the constructor, and uri() returns the stored result. The response reads
 * tokens and account data from a nested "data" object and records whether the top-level reply
 * named a captcha key.
 */
package com.baidu.eap.lib.requests;

import android.net.Uri;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.a.a.Encryptor;
import com.baidu.eap.lib.models.Ticket;
import com.baidu.eap.lib.network.ApiRequest;
import com.baidu.eap.lib.network.ApiResponse;

import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 登录请求的工具类
 * 
 */
public class LoginRequest implements ApiRequest<LoginRequest.Response> {

    public static class Response extends ApiResponse {
        public boolean needCaptchaNextTime() {
            // True whenever the reply has a "captchaKey" key, even if its value is empty.
            return hasCaptchaKey;
        }

        public long getServerTime() {
            // Returns -1 when the reply had no "data" object, and 0 when "data" lacked serverTime.
            return serverTime;
        }

        public long uid;
        public String eapToken;
        public String loginToken;
        public String taccount;
        public String tid;
        public String sMsg;
        public String account;
        public String captchaKey;
        boolean hasCaptchaKey = false;
        long serverTime = -1l;

        public Response(final JSONObject json) throws Exception {
            super(json);
            JSONObject data = json.optJSONObject("data");
            // has() is checked separately because optString gives an empty string both for a
            // missing key and for an empty value.
            hasCaptchaKey = json.has("captchaKey");
            captchaKey = json.optString("captchaKey");

            if (data != null) {
                uid = data.optLong("uid");
                eapToken = data.optString("eapToken");
                loginToken = data.optString("loginToken");
                tid = data.optString("tid");
                taccount = data.optString("taccount");
                sMsg = data.optString("sMsg");

                account = data.optString("account");
                serverTime = data.optLong("serverTime");

            }
        }
    }

    public LoginRequest(final AppConfig session, final Ticket ticket, final Encryptor encryptor, long timeStamp) {
        // enc and timeStamp must be set before appendLoginMsg runs, because it reads both. Setting
        // them later would put the initial timestamp 0 in the message and call encrypt on a null
        // enc, which throws.
        this.enc = encryptor;
        this.timeStamp = timeStamp;
        Uri.Builder builder = Uri.parse("/eap-cas-person/user/login").buildUpon();
        appendLoginMsg(builder, session, ticket);
        appendVerifyInfo(builder, ticket);
        if (ticket.loginType == 256) { // 该登录类型需要附带国家码
            builder.appendQueryParameter("countryCode", ticket.countryCode);
        }
        uri = builder.appendQueryParameter("appKey", session.getAppKey())
                .appendQueryParameter("isRememberMe", ticket.rememberMe ? "true" : "false")
                .appendQueryParameter("clientIp", ClientInfoHelper.getDeviceIp())
                .appendQueryParameter("resolution", ClientInfoHelper.getResolution(session.getContext()))
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(session.getContext()))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("clientVersion", ClientInfoHelper.getClientVersion())
                .appendQueryParameter("clientOs", ClientInfoHelper.getClientOs()).appendQueryParameter("info", "")
                .build();
    }

    final Encryptor enc;

    Uri uri;

    @Override
    public Uri uri() {
        return uri;
    }

    long timeStamp = 0l;

    private void appendLoginMsg(Uri.Builder builder, final AppConfig session, final Ticket ticket) {
        String username = ticket.username;
        // When firstTime is true the password is sent. Otherwise sMsg is sent with the client
        // details. loginFlag carries the same boolean, so the server can tell which form arrived.
        boolean hasPassword = ticket.firstTime;

        // Starting from Uri.EMPTY gives a builder with no path, so getEncodedQuery returns only
        // the percent-encoded pairs, such as username=a%40b&timestamp=...&salt=....
        Uri.Builder loginMsg = Uri.EMPTY.buildUpon();
        loginMsg.appendQueryParameter("username", username).appendQueryParameter("timestamp", Long.toString(timeStamp))
                .appendQueryParameter("deviceIdType", ClientInfoHelper.getDeviceType())
                .appendQueryParameter("deviceId", ClientInfoHelper.getBaiduDeviceId(session.getContext()))
                .appendQueryParameter("resolution", ClientInfoHelper.getResolution(session.getContext()))
                .appendQueryParameter("salt", makeSalt());
        if (hasPassword) {
            loginMsg.appendQueryParameter("password", URLEncoder.encode(ticket.password));
        } else {
            loginMsg.appendQueryParameter("sMsg", ticket.secretMsg).appendQueryParameter("clientVersion", ClientInfoHelper.getClientVersion())
                    .appendQueryParameter("clientOs", ClientInfoHelper.getClientOs()).appendQueryParameter("info", "");
        }
        String materialText = loginMsg.build().getEncodedQuery();
        // The whole encoded inner query goes to encrypt, and its return value becomes loginMsg.
        builder.appendQueryParameter("loginMsg", this.enc.encrypt(materialText));
        builder.appendQueryParameter("loginFlag", Boolean.toString(hasPassword));
    }

    private void appendVerifyInfo(Uri.Builder builder, final Ticket ticket) {
        // verifyCode and vcodeKey are always added together, and only when hasVerifyCode() is
        // true.
        if (ticket.hasVerifyCode()) {
            builder.appendQueryParameter("verifyCode", ticket.verifyCode).appendQueryParameter("vcodeKey", ticket.vcodeKey);
        }
    }

    /**
     * One SecureRandom is shared by all instances. makeSalt turns a full signed long into decimal
     * text, so a salt can begin with a minus sign.
     */
    private static SecureRandom random = new SecureRandom();

    private String makeSalt() {
        return Long.toString(random.nextLong());
    }

    @Override
    public Class<Response> responseClass() {
        return Response.class;
    }

}
