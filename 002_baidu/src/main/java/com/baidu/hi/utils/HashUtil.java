/*
 * Two names for one call: hash and md5 both pass the text to FileUtil3.md5 and return its result
 * unchanged.
 */
package com.baidu.hi.utils;

/**
 * Hashes for names derived from ids (per-user preference files) and device facts: md5 in hex.
 */
public class HashUtil {

    public static String hash(String text) {
        return FileUtil3.md5(text);
    }

    public static String md5(String text) {
        return FileUtil3.md5(text);
    }
}
