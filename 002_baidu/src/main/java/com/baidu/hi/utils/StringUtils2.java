/*
 * Holds the shared string predicates that the other string helpers forward to. The null-like test
 * builds on a private blank check. Each pattern is compiled once and must match the whole input.
 */
package com.baidu.hi.utils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * String tests: empty, blank, null-like ("null" read back from a server or a database counts as
 * no value), numbers, phone numbers, urls, paths and md5 strings.
 */
public class StringUtils2 {
    /**
     * Digits of any length with an optional leading minus: "-12" passes, while "+12", "1.5" and ""
     * fail.
     */
    private static final Pattern NUMERIC = Pattern.compile("-?\\d+");
    /**
     * An optional '+', a digit, then 2 to 19 digits, hyphens or spaces, so 3 to 20 characters
     * after the plus; "+1 23-45" passes.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9\\- ]{2,19}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean hasContent(CharSequence s) {
        return isNotEmpty(s);
    }

    /** Null, only white space, or the text "null". */
    public static boolean isNull(String s) {
        // isBlank runs first, so trim is never called on null; "  NULL " counts as null.
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }

    public static boolean isValidValue(String s) {
        return isNotNull(s);
    }

    private static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace covers tabs and line breaks but not the no-break space.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isNonBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /** Whole number, optionally negative. */
    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isUrl(String s) {
        if (s == null) {
            return false;
        }
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** A path naming a file that exists. */
    public static boolean isValidPath(String path) {
        // Reads the file system, and an existing directory counts as well.
        return isNotBlank(path) && new File(path).exists();
    }

    public static boolean isMd5(String s) {
        return s != null && MD5.matcher(s).matches();
    }
}
