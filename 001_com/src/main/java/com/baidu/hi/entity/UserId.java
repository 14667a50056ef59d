/*
 * Turns decimal id text into a long without ever throwing.
 */
package com.baidu.hi.entity;

/**
 * User ids as web pages pass them: decimal text.
 */
public final class UserId {

    private UserId() {
    }

    /**
     * The id written in the text, or 0 when the text is empty or not a number.
     */
    public static long longOrZero(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            // Spaces are trimmed: " 42 " gives 42 and "-7" gives -7, while "4.2" or an overflowing
            // value gives 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
