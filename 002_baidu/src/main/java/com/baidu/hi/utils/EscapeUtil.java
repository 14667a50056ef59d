/*
 * Converts HTML to and from plain text by handing each call unchanged to the matching method of
 * StringUtil3.
 */
package com.baidu.hi.utils;

/**
 * HTML entities back to text, keeping line breaks; StringUtil3 does it.
 */
public class EscapeUtil {

    public static String unescapeHtmlKeepLines(String s) {
        return StringUtil3.unescapeHtmlKeepLines(s);
    }

    public static String escapeHtml(String s) {
        return StringUtil3.escapeHtml(s);
    }
}
