/*
 * Turns a cookie text into a key–value map by handing it unchanged to StringMapUtils.StringToMap.
 */
package com.baidu.hi.utils;

import java.util.HashMap;

/**
 * A cookie text ("k1=v1; k2=v2") as a map; StringMapUtils does it.
 */
public class CookieParser {

    public static HashMap<String, String> StringToMap(String cookie) {
        return StringMapUtils.StringToMap(cookie);
    }
}
