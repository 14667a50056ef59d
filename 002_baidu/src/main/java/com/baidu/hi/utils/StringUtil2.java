/*
 * Mostly forwards to StringUtils2; only the section-letter and group-code checks have logic of
 * their own, and both return false for null.
 */
package com.baidu.hi.utils;

/**
 * The screens' string tests; the same rules as StringUtils2, plus the contact list's section
 * letters and the face-to-face group code.
 */
public class StringUtil2 {

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }

    public static boolean isNull(String s) {
        return StringUtils2.isNull(s);
    }

    public static boolean isNotNull(String s) {
        return StringUtils2.isNotNull(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return StringUtils2.isNotBlank(s);
    }

    /** Has a value: not null, not blank and not the text "null". */
    public static boolean isValidString(String s) {
        // The same rule as isNotNull: blank text and "null" in any case fail.
        return StringUtils2.isNotNull(s);
    }

    public static boolean isNumeric(String s) {
        return StringUtils2.isNumeric(s);
    }

    public static boolean isUrl(String s) {
        return StringUtils2.isUrl(s);
    }

    /** A section header of the contact list: one letter A to Z, or "#". */
    public static boolean isSectionLetter(String s) {
        // Upper case only: "A" and "#" pass, while "a", "AB" and "" fail.
        return s != null && s.length() == 1
                && ((s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') || s.charAt(0) == '#');
    }

    /** A face-to-face group code: digits only. */
    public static boolean isValidCode(String code) {
        // Matches the whole string: "0123" passes with its leading zero, while "-1", " 12" and
        // "1a" fail.
        return code != null && code.length() > 0 && code.matches("\\d+");
    }
}
