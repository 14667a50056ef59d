package com.baidu.hi.utils;

/**
 * Whether a text is an md5 in hex (32 hex digits).
 */
public class Md5Util {

    /**
     * Passes the check to StringUtils2.isMd5 unchanged.
     */
    public static boolean isValidMd5(String md5) {
        return StringUtils2.isMd5(md5);
    }
}
