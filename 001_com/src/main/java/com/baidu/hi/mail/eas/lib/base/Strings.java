/*
 * Non-instantiable helper whose check treats null and a zero-length string alike as empty.
 */
package com.baidu.hi.mail.eas.lib.base;

/**
 * String helpers of the mail library.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
