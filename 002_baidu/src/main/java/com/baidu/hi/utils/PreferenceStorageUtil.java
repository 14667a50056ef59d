/*
 * Stores small settings as JSON objects in preferences, one object per settingKey. Each save reads
 * the object, changes one field and writes the whole object back. Every getter and setter catches
 * exceptions, logs them, and falls back to the default or does nothing. The tutorial config is
 * kept apart as a single JSON string under the "tutorial" key.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.tutorial.TutorialConfig;

/**
 * 以JSON形式保存在偏好设置中的数据存储
 */
public class PreferenceStorageUtil {

    public static void saveTutorial(TutorialConfig tutorial) {
        // The whole TutorialConfig is serialized with fastjson, so the stored form follows its
        // bean properties; loadTutorial hands the string to TutorialConfig.parse.
        String json = JSON.toJSONString(tutorial);
        LogUtil.d("TutorialLogic", "save json:" + json);
        PreferenceUtil.putValue("tutorial", json);
    }

    public static TutorialConfig loadTutorial() {
        String json = PreferenceUtil.getValue("tutorial");
        return TutorialConfig.parse(json);
    }

    /**
     * 保存int值到json
     * @param settingKey json的key
     * @param field 属性key
     * @param value 储存值
     */
    public static void saveIntValue(String settingKey, String field, int value) {
        try {
            // Read-modify-write keeps the object's other fields and overwrites this one. With an
            // empty settingKey, getJsonObject gives a fresh object and saveJsonObject skips the
            // write, so nothing is stored.
            JSONObject root = getJsonObject(settingKey);
            root.put(field, value);
            saveJsonObject(settingKey, root);
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "saveIntValue", ex);
        }
    }

    /**
     *
     * @param settingKey json的key
     * @param field 属性key
     * @param defaultValue 默认值
     * @return 返回long 值
     */
    public static long getLongValue(String settingKey, String field, long defaultValue) {
        try {
            JSONObject root = getJsonObject(settingKey);
            // The default comes back only when the field is absent or reading throws, for example
            // when the stored text is not a JSON object.
            return root.containsKey(field) ? root.getLongValue(field) : defaultValue;
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "getLongValue", ex);
        }
        return defaultValue;
    }

    /**
     * 保存long值到json
     * @param settingKey json的key
     * @param field 属性key
     * @param value 储存值
     */
    public static void saveLongValue(String settingKey, String field, long value) {
        try {
            JSONObject root = getJsonObject(settingKey);
            root.put(field, value);
            saveJsonObject(settingKey, root);
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "saveLongValue", ex);
        }
    }

    /**
     *
     * @param settingKey json的key
     * @param field 属性key
     * @param defaultValue 默认值
     * @return 返回String 值
     */
    public static String getStringValue(String settingKey, String field, String defaultValue) {
        try {
            JSONObject root = getJsonObject(settingKey);
            // getString converts any stored value to text, so a field saved by saveIntValue as 5
            // reads back as "5".
            return root.containsKey(field) ? root.getString(field) : defaultValue;
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "getStringValue", ex);
        }
        return defaultValue;
    }

    /**
     * 保存String到json
     * @param settingKey json的key
     * @param field 属性key
     * @param value 储存值
     */
    public static void saveStringValue(String settingKey, String field, String value) {
        try {
            JSONObject root = getJsonObject(settingKey);
            root.put(field, value);
            saveJsonObject(settingKey, root);
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "saveStringValue", ex);
        }
    }

    /**
     * 删除json的属性值
     * @param settingKey json的key
     * @param field 属性key
     */
    static void removeValue(String settingKey, String field) {
        try {
            JSONObject root = getJsonObject(settingKey);
            // Removing an absent field leaves the object unchanged, but it is still written back.
            root.remove(field);
            saveJsonObject(settingKey, root);
        } catch (Exception ex) {
            LogUtil.d("PreferenceStorageUtil", "clearValue", ex);
        }
    }

    /**
     * 获取JsonObject
     * @param key 为空时返回空的JSONObject
     * @return 返回JSONObject
     */
    private static JSONObject getJsonObject(String key) {
        if (TextUtils.isEmpty(key)) {
            return new JSONObject();
        }
        // Stored text that is not a JSON object makes parseObject throw; every caller wraps this
        // call in a try block.
        String json = PreferenceUtil.getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            return JSON.parseObject(json);
        }
        return new JSONObject();
    }

    /**
     * 将JSONObject 保存到偏好设置
     * @param settingKey 偏好设置的key
     * @param root json对象
     */
    private static void saveJsonObject(String settingKey, JSONObject root) {
        if (root == null) {
            return;
        }
        // An empty key is never written, matching the empty object getJsonObject returns for such
        // keys.
        if (!TextUtils.isEmpty(settingKey)) {
            PreferenceUtil.putString(settingKey, root.toString());
        }
    }
}
