/*
 * Turns the tutorial config into JSON with fastjson and back through TutorialConfig.parse, storing
 * it under one key in the per-user preferences. A separate getter reads the app's default shared
 * preferences.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.tutorial.TutorialConfig;

/**
 * The signed-in user's stored tutorial config, as JSON in the user preferences
 * (com.baidu.hi.common.PreferenceUtil).
 */
public class PreferenceUtil {
    private static final String KEY_TUTORIAL_CONFIG = "tutorial_config";

    /** The stored config, or null when none is stored. */
    public static TutorialConfig loadTutorialConfig() {
        String json = com.baidu.hi.common.PreferenceUtil.getUserString(KEY_TUTORIAL_CONFIG, "");
        // An empty or missing value means nothing is stored, so null comes back without parsing.
        return TextUtils.isEmpty(json) ? null : TutorialConfig.parse(json);
    }

    public static void saveTutorialConfig(TutorialConfig config) {
        // Saving null writes an empty string, which loadTutorialConfig then reads back as null.
        com.baidu.hi.common.PreferenceUtil.setUserString(KEY_TUTORIAL_CONFIG,
                config == null ? "" : JSON.toJSONString(config));
    }

    /** A value of the app's default preferences. */
    public static String getString(android.content.Context context, String key, String defaultValue) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
