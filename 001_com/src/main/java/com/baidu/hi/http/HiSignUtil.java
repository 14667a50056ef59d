/*
 * Builds signing headers for HTTP calls. hisign joins url, device id, buid, server time in seconds
 * and "v2" with '#', runs the result through DataEncryptor and Base64-encodes it behind an
 * "android#" prefix. For URLs under Constant.HI_API_PREFIX, hipam carries Base64 device JSON,
 * optionally passed through DataEncryptor, and hiencoding records which form was used. Each value
 * falls back to an empty string when no user is signed in or building fails.
 */
package com.baidu.hi.http;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.LogUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HiSignUtil {

    /**
     * 获取hipam内容
     *
     * @param isEncryption 是否是加密
     * @return hipam
     */
    private static String buildHipam(boolean isEncryption) {

        // Without a signed-in user, hipam is empty.
        if (AccountManager.getInstance().getCurrentUser() == null) {
            return "";
        }

        String deviceId = PreferenceUtil.getDeviceId();
        String deviceInfo = DeviceInfo.getDeviceName();
        try {
            JSONObject json = new JSONObject();
            json.put("device_id", deviceId);
            json.put("device_info", deviceInfo);
            json.put("client_ability", "1");
            String encodeStr = json.toString();
            //是否加密分2种情况
            if (isEncryption) {
                // The encrypted form compresses the UTF-8 JSON bytes before Base64; the plain form
                // Base64-encodes those bytes directly.
                byte[] entryptedInfo = DataEncryptor.encryptBytes(encodeStr.getBytes(Charset.forName("utf-8")));
                return Base64.encodeToString(entryptedInfo, Base64.NO_WRAP);
            } else {
                return Base64.encodeToString(encodeStr.getBytes(Charset.forName("utf-8")), Base64.NO_WRAP);
            }

        } catch (Exception e) {
            LogUtil.e("HttpUrlEncrypt", "getHipam", e);
        }

        return "";
    }

    /**
     * 获取hisign内容
     *
     * @param url url
     * @return hisign
     */
    public static String buildHiSign(String url) {

        // A null url becomes an empty string so the joined text never starts with "null".
        url = TextUtils.isEmpty(url) ? "" : url;

        if (AccountManager.getInstance().getCurrentUser() == null) {
            LogUtil.e("HttpUrlEncrypt", "getHiSign null user");
            return "";
        }

        String deviceId = PreferenceUtil.getDeviceId();
        String buid = AccountManager.getInstance().getBuid();
        try {
            // With url "u", device "d", buid "b" and a server time of 5000 ms, the text is
            // "u#d#b#5#v2", because the milliseconds are divided down to whole seconds.
            String encodeStr = url + "#" + deviceId + "#" + buid + "#"
                + ServerTimeManager.getInstance().getServerTime() / 1000 + "#"
                + "v2";
            byte[] entryptedInfo = DataEncryptor.encrypt(encodeStr);

            String entryptedStr = Base64.encodeToString(entryptedInfo, Base64.NO_WRAP);
            return "android#" + entryptedStr;
        } catch (Exception e) {
            LogUtil.e("HttpUrlEncrypt", "getHiSign fail url: " + url);
            LogUtil.e("HttpUrlEncrypt", "", e);
        }

        return "";
    }

    /**
     * 生成HiSign相关头
     *
     * @param url          原始url
     * @param isEncryption 是否是加密
     * @return 头
     */
    public static Map<String, String> buildSignHeaders(String url, boolean isEncryption) {

        Map<String, String> headers = new HashMap<String, String>();

        // Only API-prefixed URLs get hipam and hiencoding. hisign is added for every URL, even
        // when it comes back empty.
        if (!TextUtils.isEmpty(url) && url.startsWith(Constant.HI_API_PREFIX)) {
            String hipam = buildHipam(isEncryption);
            headers.put("hipam", hipam);
            headers.put("hiencoding", isEncryption ? "1" : "0");
        }

        String hisign = buildHiSign(url);
        headers.put("hisign", hisign);

        return headers;
    }
}
