/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.baidu.hi.mdc.interpreter.utils;

/**
 * String helpers of the module communication code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
