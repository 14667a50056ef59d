/*
 * Stores several named values under one preference key by keeping them in a JSON object serialised
 * as a string. Each write loads the object, changes one field and saves the whole object back,
 * while each read loads it and picks one field. Failures of any kind, including an uninitialised
 * GlobalPreference or corrupt JSON, are logged at debug level and swallowed, so getters fall back
 * to the default and setters leave storage unchanged.
 */
package com.baidu.hi.push.support;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStorageUtil extends GlobalPreference {

    private static final String TAG = "PreferenceStorageUtil";

    /**
     * An empty key, or a missing or empty stored string, yields an empty object rather than an
     * error. Only unparsable text throws.
     */
    private static JSONObject loadJson(String key) throws JSONException {
        if (!TextUtils.isEmpty(key)) {
            String str = getString(key, null);
            if (!TextUtils.isEmpty(str)) {
                return new JSONObject(str);
            }
        }
        return new JSONObject();
    }

    /**
     * With an empty key nothing is written, so saves under such a key are silently lost.
     */
    private static void saveJson(String key, JSONObject jsonObject) {
        if (null != jsonObject && !TextUtils.isEmpty(key)) {
            putString(key, jsonObject.toString());
        }
    }

    public static void clearValue(String key, String metaName) {
        try {
            JSONObject json = loadJson(key);
            json.remove(metaName);
            saveJson(key, json);
        } catch (Exception e) {
            LogUtil.d(TAG, "clearValue", e);
        }
    }

    public static void saveIntValue(String key, String metaName, int value) {
        try {
            JSONObject jsonObject = loadJson(key);
            jsonObject.put(metaName, value);
            saveJson(key, jsonObject);
        } catch (Exception e) {
            LogUtil.d(TAG, "saveIntValue", e);
        }
    }

    public static int getIntValue(String key, String metaName, int defaultValue) {
        try {
            JSONObject json = loadJson(key);
            int value = defaultValue;
            // An absent field returns the default. A present field that cannot be read as an int
            // throws, is caught below, and also yields the default.
            if (json.has(metaName)) {
                value = json.getInt(metaName);
            }
            return value;
        } catch (Exception e) {
            LogUtil.d(TAG, "getIntValue", e);
        }
        return defaultValue;
    }

    public static String getStringValue(String key, String metaName, String defaultValue) {
        try {
            JSONObject json = loadJson(key);
            String value = defaultValue;
            if (json.has(metaName)) {
                value = json.getString(metaName);
            }
            return value;
        } catch (Exception e) {
            LogUtil.d(TAG, "getStringValue", e);
        }
        return defaultValue;
    }

    public static void saveStringValue(String key, String metaName, String value) {
        try {
            JSONObject jsonObject = loadJson(key);
            jsonObject.put(metaName, value);
            saveJson(key, jsonObject);
        } catch (Exception e) {
            LogUtil.d(TAG, "saveStringValue", e);
        }
    }

}
