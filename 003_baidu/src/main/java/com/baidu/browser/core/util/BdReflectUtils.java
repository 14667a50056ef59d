/*
 * Reflection helpers that find a method by name and parameter types on a class or its
 * superclasses, make it accessible and invoke it. Every failure becomes a default value.
 */
package com.baidu.browser.core.util;

import java.lang.reflect.Method;

/**
 * Calls methods by name, for engine calls that only some builds of a class have.
 */
public final class BdReflectUtils {

    private BdReflectUtils() {
    }

    /**
     * Calls the named method (public or declared, found on the class or its supers) on the target.
     *
     * @return what it returned, or defaultValue when there is no such method or it throws
     */
    public static Object invokeWithResult(Class<?> clazz, Object target, String name, Class<?>[] types,
            Object[] args, Object defaultValue) {
        try {
            Method method = find(clazz, name, types);
            if (method == null) {
                return defaultValue;
            }
            Object result = method.invoke(target, args);
            // A null result from a non-void method is replaced by defaultValue, while a void
            // method returns null whatever the default. For example, a method returning null with
            // default 0 gives 0.
            return result != null || method.getReturnType() == void.class ? result : defaultValue;
        } catch (Exception e) {
            BdLog.d("BdReflectUtils", name + ": " + e);
            return defaultValue;
        }
    }

    /** Calls the named method on the target; a missing method or a failure is ignored. */
    public static void invokeDeclared(Class<?> clazz, Object target, String name, Class<?>[] types, Object[] args) {
        invokeWithResult(clazz, target, name, types, args, null);
    }

    private static Method find(Class<?> clazz, String name, Class<?>[] types) {
        // Null types mean the overload without arguments.
        Class<?>[] params = types != null ? types : new Class<?>[0];
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod sees private and protected methods, but only of that exact
                // class, so the loop climbs the superclasses. The first match, the one nearest the
                // given class, wins.
                Method method = c.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the super class
            }
        }
        return null;
    }
}
