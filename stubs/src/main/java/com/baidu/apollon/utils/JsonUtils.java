// Stand-in for the wallet SDK's JSON reader (com.baidu.apollon.utils.JsonUtils), over fastjson.
package com.baidu.apollon.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) throws JSONException {
        try {
            return JSON.parseObject(json, type);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
