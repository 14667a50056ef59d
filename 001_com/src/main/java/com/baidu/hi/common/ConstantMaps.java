/*
 * Two lookup tables, filled once in the static block, map names to integer codes: categories to 1
 * through 6, and actions to 11, 21, 31, 41 and 51. Both are plain HashMaps, so looking up a name
 * that is not listed returns null.
 */
package com.baidu.hi.common;

import java.util.HashMap;
import java.util.Map;

public class ConstantMaps {

    public final static Map<String, Integer> ACTION_CODES = new HashMap<String, Integer>();
    public final static Map<String, Integer> CATEGORY_CODES = new HashMap<String, Integer>();


    static {
        CATEGORY_CODES.put("telephone", 1);
        CATEGORY_CODES.put("message", 2);
        CATEGORY_CODES.put("alarm", 3);
        CATEGORY_CODES.put("search", 4);
        CATEGORY_CODES.put("custom_instruction", 5);
        CATEGORY_CODES.put("instruction", 6);


        ACTION_CODES.put("call", 11);
        ACTION_CODES.put("send", 21);
        ACTION_CODES.put("insert", 31);
        ACTION_CODES.put("search", 41);
        ACTION_CODES.put("query", 51);
    }
}
