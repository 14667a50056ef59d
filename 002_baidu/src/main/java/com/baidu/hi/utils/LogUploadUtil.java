/*
 * Builds the JSON parameter string for a log upload and turns millisecond times into integer hour
 * keys. The upload parameters carry a SHA-1 signature over a fixed token, the current time in
 * seconds and a random 16-character nonce. The uid, version and module fields are added only when
 * present.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传相关工具类
 */
public class LogUploadUtil {
    /**
     * The three signed strings are sorted lexicographically before joining, so their order in the
     * hash is fixed by content, not by where they are listed. A JSONException makes the method
     * return null.
     */
    public static String buildUploadParams(String traceID, String moudle, long uid, String version) {
        // The timestamp is in whole seconds, the same string that is signed and sent.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        String nonce = randomNonce(16);
        String[] params = new String[]{"LOG_UPLOAD_TOKEN_PLACEHOLDER", timestamp, nonce};
        Arrays.sort(params);
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            builder.append(param);
        }
        try {
            String signature = Digest.sha1(builder.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signature", signature);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("nonce", nonce);
            jsonObject.put("trace_id", traceID);
            jsonObject.put("plat", 8);

            // A uid of 0 or below, a null or empty version, and an empty module are all left out
            // of the JSON.
            if (uid > 0) {
                jsonObject.put("uid", uid);
            }
            if (version != null && version.length() > 0) {
                jsonObject.put("version", version);
            }
            if (!TextUtils.isEmpty(moudle)) {
                jsonObject.put("type", moudle);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 毫秒时间转整型
     *
     * @return yyyyMMddHH格式的整数，失败时返回0
     */
    public static int getHourKey(long time) {
        // A zero or negative time returns 0 without formatting.
        if (time <= 0) {
            return 0;
        }

        // The key is ten digits in the default time zone; any key above Integer.MAX_VALUE
        // (2147483647) fails to parse and also gives 0.
        String key = formatHourKey(time);
        int ret = 0;
        try {
            ret = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            ret = 0;
        }

        return ret;
    }

    private static String formatHourKey(long time) {
        Date date = new Date(time);
        // A fresh SimpleDateFormat is made on each call because the class is not thread-safe, so a
        // shared one would need locking.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
        return f.format(date);
    }

    /**
     * Picks count characters from the 36 digits and lowercase letters using SecureRandom.
     * nextInt(canLen) returns 0 to canLen-1, so the result always has exactly count characters.
     */
    private static String randomNonce(int count) {
        String canChars = "0123456789qwertyuiopasdfghjklzxcvbnm";
        int canLen = canChars.length();
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < count; i++) {
            int chrIndex = random.nextInt(canLen);
            if (canLen > chrIndex) {
                char chr = canChars.charAt(chrIndex);
                sb.append(chr);
            }
        }
        return sb.toString();
    }
}
