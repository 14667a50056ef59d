/*
 * Reads a field by name through ReflectHelper and turns any RuntimeException from the lookup or
 * the read into null. A missing field and a field holding null therefore look the same.
 */
package com.baidu.megapp.util;

import com.baidu.megapp.reflect.helper.ReflectHelper;

/**
 * Reads fields that the platform hides from the SDK.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * The value of the named field, looked up on the object's class and then its superclasses;
     * null when no such field exists or it can't be read.
     */
    public static Object getFieldValue(Object target, String fieldName) {
        try {
            return ReflectHelper.on(target).get(fieldName);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
