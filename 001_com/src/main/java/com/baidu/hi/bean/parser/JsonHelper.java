/*
 * Reads optional JSON values and falls back to defaults.
 */
package com.baidu.hi.bean.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取原始值的辅助类
 */
public class JsonHelper {

    /**
     * An absent key gives ""; a present value, numbers included, is turned into text with
     * toString.
     */
    public static String getString(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ? obj.get(key).toString() : "";
    }

    public static int getInt(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ? obj.getInt(key) : 0;
    }
}
