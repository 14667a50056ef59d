/*
 * Non-instantiable null-safe equality helper: identical references, including two nulls, are
 * equal, and otherwise a's equals decides.
 */
package com.baidu.hi.mail.eas.lib.base;

/**
 * Object helpers of the mail library.
 */
public final class Objects {

    private Objects() {
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
