/*
 * Singleton that transliterates with ICU's "Han-Latin; Latin-ASCII", which runs Han to Latin and
 * then drops the accents. It is tried only from Android Q upward.
 */
package com.baidu.hi.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Chinese characters to pinyin, for sorting and searching names by their spelling: "张三" gives
 * "zhangsan". Latin text stays as it is, in lower case.
 */
public class CharacterParser {
    private static final String TAG = "CharacterParser";
    private static final CharacterParser INSTANCE = new CharacterParser();

    private Transliterator transliterator;

    protected CharacterParser() {
        // Below Q, or when ICU lacks the transform, transliterator stays null. toPinyin then only
        // strips spaces and lower-cases, leaving Chinese characters as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (RuntimeException e) {
                LogUtil.w(TAG, "no Han-Latin transliterator: " + e);
            }
        }
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** The pinyin of the text without tone marks or spaces, lower case; null stays null. */
    public String toPinyin(String text) {
        if (text == null) {
            return null;
        }
        String latin = transliterator == null ? text : transliterator.transliterate(text);
        // The transform separates syllables with spaces, so "张三" comes out as "zhang san" before
        // the spaces are dropped. Locale.US keeps lower-casing from depending on the device's
        // locale.
        return latin.replace(" ", "").toLowerCase(Locale.US);
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }

    public String getSpelling(String text) {
        return toPinyin(text);
    }
}
