/*
 * One call that forwards the parse to StringMapUtils.StringToMap and returns its map.
 */
package com.baidu.hi.utils;

import java.util.HashMap;

/**
 * A "k1=v1; k2=v2" text (a cookie) as a map; StringMapUtils does the work.
 */
public class StringMapUtil {

    public static HashMap<String, String> StringToMap(String text) {
        return StringMapUtils.StringToMap(text);
    }
}
