/*
 * Finds members by name with getDeclared lookups and setAccessible, so private members are
 * reachable. Each call or create result is wrapped with on, so the steps chain:
 * onClass(name).create(args).call(m).get() builds an instance, calls m on it and unwraps the
 * result.
 */
package com.baidu.megapp.reflect.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Chained reflection over hidden framework classes: {@code on(object)} or {@code onClass(name)},
 * then {@code call}, {@code get}, {@code set} or {@code create}. Each step throws a
 * RuntimeException when the class, member or call fails.
 */
public final class ReflectHelper {

    /**
     * The receiver for calls and fields. It is null after onClass, which limits the wrapper to
     * static members.
     */
    private final Object object;
    private final Class<?> type;

    private ReflectHelper(Object object, Class<?> type) {
        this.object = object;
        this.type = type;
    }

    public static ReflectHelper on(Object object) {
        // A null object gets Object.class, so the chain goes on (for example after a void call),
        // but it then finds only Object's members.
        return new ReflectHelper(object, object == null ? Object.class : object.getClass());
    }

    /**
     * The class itself, for its static members and constructors.
     */
    public static ReflectHelper onClass(String className) {
        try {
            return new ReflectHelper(null, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The wrapped object (null for a class).
     */
    public Object get() {
        return object;
    }

    public ReflectHelper call(String name) {
        return call(name, new Object[0]);
    }

    /**
     * Calls the method that takes these arguments; the result is wrapped for the next step.
     */
    public ReflectHelper call(String name, Object[] args) {
        // Walks up from type and invokes the first method whose name matches and whose parameters
        // accept the arguments. getDeclaredMethods has no fixed order, so among overloads that
        // accept the same arguments, which one runs is not defined.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    // Failures, including an InvocationTargetException from the method itself,
                    // come back wrapped in a RuntimeException.
                    try {
                        m.setAccessible(true);
                        return on(m.invoke(object, args));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(type.getName() + "." + name));
    }

    /**
     * The value of the named field.
     */
    public Object get(String name) {
        try {
            // With object null, as after onClass, only a static field can be read; set behaves the
            // same way.
            return field(name).get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public ReflectHelper set(String name, Object value) {
        try {
            field(name).set(object, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new instance, from the constructor that takes these arguments.
     */
    public ReflectHelper create(Object[] args) {
        // Only the type's own constructors are searched, not inherited ones.
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            if (matches(ctor.getParameterTypes(), args)) {
                try {
                    ctor.setAccessible(true);
                    return on(ctor.newInstance(args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(type.getName() + ".<init>"));
    }

    private Field field(String name) {
        // The subclass is searched first, so a field declared there hides a same-named one further
        // up.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException(new NoSuchFieldException(type.getName() + "." + name));
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // A null argument fits any reference parameter but no primitive one; a null args array
            // counts as no arguments.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        }
        // Only void is left; no argument is ever a Void, so such a type never matches.
        return Void.class;
    }
}
