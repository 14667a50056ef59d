/*
 * Passes the value to TextUtil.requireNonNull and returns whatever that call returns.
 */
package com.baidu.hi.utils;

/**
 * A value that must be there: a null one is the caller's error.
 */
public class ObjectUtil {

    public static Object requireNonNull(Object value) {
        return TextUtil.requireNonNull(value);
    }
}
