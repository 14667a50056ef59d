package com.baidu.megapp.util;

import java.lang.reflect.Field;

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
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
