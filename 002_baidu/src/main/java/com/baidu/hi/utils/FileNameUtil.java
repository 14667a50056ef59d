/*
 * Names cache files by the md5 hex of a url, a text or a company id, so the same input always
 * leads back to the same file.
 */
package com.baidu.hi.utils;

/**
 * Names of cached files made from what they stand for: the md5 in hex, the folder and the
 * extension added by the caller.
 */
public class FileNameUtil {

    public static String fromUrl(String url) {
        return StringUtil3.md5Hex(url);
    }

    public static String toFileName(String text) {
        return StringUtil3.md5Hex(text);
    }

    /** The logo file name of a company, from its id. */
    public static String toCorpLogoName(String corpId) {
        return StringUtil3.md5Hex(corpId);
    }
}
