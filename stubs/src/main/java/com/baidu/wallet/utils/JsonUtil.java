// Stand-in for the wallet SDK's JSON helper (com.baidu.wallet.utils.JsonUtil): a JSON object's
// fields as "a=1&b=2".
package com.baidu.wallet.utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class JsonUtil {

    public static String jsonToURLParams(JSONObject json, boolean encode) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return sb.toString();
    }
}
