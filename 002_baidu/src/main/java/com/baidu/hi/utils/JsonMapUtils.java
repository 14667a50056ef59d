/*
 * Converts between flat String-to-String maps and JSON object text using fastjson.
 */
package com.baidu.hi.utils;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonMapUtils {

    /**
     * 对map集合进行转化json
     *
     * @param map map集合
     * @return String
     */
    public static String toJsonString(@NonNull HashMap<String, String> map) {

        return JSON.toJSONString(map);
    }

    /**
     * 对jsonmap集合进行转化Map
     *
     * @param jsonData jsonData
     * @return HashMap
     */
    public static HashMap<String, String> parseJsonToMap(@NonNull String jsonData) {

        HashMap<String, String> hashMap = new HashMap<>();
        JSONObject jsonObject = JSONObject.parseObject(jsonData);
        // A null parse result or an empty object returns an empty map rather than null.
        if (jsonObject != null && jsonObject.size() > 0) {
            Set<Map.Entry<String, Object>> jsonEntrySet = jsonObject.entrySet();

            for (Map.Entry<String, Object> entry : jsonEntrySet) {
                // Each value becomes text through String.valueOf: numbers and booleans become
                // their text, a JSON null becomes the string "null", and a nested object or array
                // becomes its JSON text.
                hashMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return hashMap;
    }
}
