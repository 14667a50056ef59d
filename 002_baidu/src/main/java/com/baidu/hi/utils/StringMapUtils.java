package com.baidu.hi.utils;

import java.util.HashMap;

/**
 * StringMapUtils 类用来把 String 解析为 HashMap.
 */
public class StringMapUtils {
    /**
     * @param str: the string need to be convert
     * @return 存放解析结果的 HashMap.
     */

    public static HashMap<String, String> StringToMap(String str) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (str == null || str.length() == 0)
            return map;
        String[] strs = str.split("\";");
        for (String s : strs) {
            // Drops the leading quote of the entry. Entries that do not split into exactly one key
            // and one value are skipped.
            String[] entry = s.substring(1).split("\"=\"");
            if (entry.length == 2)
                map.put(entry[0], entry[1]);
        }
        return map;
    }
}
