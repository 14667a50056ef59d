/*
 * Checks of states that view switching depends on. Each method throws IllegalStateException when
 * its condition is broken and otherwise returns without doing anything.
 */
package com.baidu.browser.sailor.util;

/**
 * Checks of states the browser's view switching relies on; a broken one is a fault and throws.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void assertFalse(boolean condition) {
        if (condition) {
            throw new IllegalStateException("expected false");
        }
    }

    public static void assertNull(Object object) {
        if (object != null) {
            // The message includes the object's toString, to help identify what was left set.
            throw new IllegalStateException("expected null, was " + object);
        }
    }

    public static void assertNotSame(Object a, Object b) {
        if (a == b) {
            // Same object also covers two nulls: assertNotSame(null, null) throws.
            throw new IllegalStateException("expected different objects, both were " + a);
        }
    }
}
