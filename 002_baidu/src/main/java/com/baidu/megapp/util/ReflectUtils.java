/*
 * Invokes methods reflectively by name. It searches the target's class and then each superclass,
 * and turns every failure into null. The first overload matches on name and argument count only,
 * the second on exact parameter types. Both pass to invoke, which forces access and logs failures
 * only in debug builds.
 */
package com.baidu.megapp.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls hidden or newer framework methods by name. A method that is missing or fails gives null.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Finds the method by name and argument count on the object's class or its superclasses.
     */
    public static Object invokeMethod(Object target, String name, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // The first same-named method with the right number of arguments wins, in
            // getDeclaredMethods order, which is unspecified. Overloads with equal counts are
            // therefore ambiguous.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    return invoke(m, target, args);
                }
            }
        }
        return null;
    }

    /**
     * Finds the method by name and exact parameter types on the object's class or its superclasses.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod matches types exactly, so a primitive parameter needs
                // int.class rather than Integer.class.
                return invoke(c.getDeclaredMethod(name, parameterTypes), target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object target, Object[] args) {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            if (MegUtils.isDebug()) {
                Log.w("ReflectUtils", "invoke " + method.getName() + " failed", e);
            }
            // A null result can't be told apart from a method that returned null or void.
            return null;
        }
    }
}
