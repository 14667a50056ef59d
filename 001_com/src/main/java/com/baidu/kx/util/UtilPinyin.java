/*
 * Every method delegates to the CharacterParser singleton's toPinyin, so all the entry points
 * yield identical keys and differ only in name. Any change to how keys are built belongs in
 * CharacterParser.
 */
package com.baidu.kx.util;

import com.baidu.hi.utils.CharacterParser;

/**
 * Sort keys for names: the pinyin spelling of Chinese text, lower case and without spaces, so
 * "张三" sorts as "zhangsan"; Latin text stays as it is, in lower case. Null stays null. The
 * spelling comes from CharacterParser.
 */
public final class UtilPinyin {

    private UtilPinyin() {
    }

    public static String toPinyin(String text) {
        // Since every key passes through this one call, keys built by different methods here for
        // the same text are always equal.
        return CharacterParser.getInstance().toPinyin(text);
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }

    /** The sort key of a person's name. */
    public static String getPinyinName(String name) {
        return toPinyin(name);
    }

    /** The sort key stored as a friend's display_name. */
    public static String formatDisplayName(String displayName) {
        return toPinyin(displayName);
    }

    /** The sort key of a contact entry (its name, or its first phone number). */
    public static String getContactSortKey(String text) {
        return toPinyin(text);
    }
}
