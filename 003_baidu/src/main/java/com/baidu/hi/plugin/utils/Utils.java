/*
 * Holds two compile-time constants and nothing else.
 */
package com.baidu.hi.plugin.utils;

/**
 * Settings of the host's plugin support.
 */
public final class Utils {

    /**
     * Whether the plugin engine runs in debug mode (printing its stack traces and checks). Off in
     * the released program.
     */
    public static final boolean DEBUG = false;

    /**
     * The host program's package, whose signing certificate a plugin's must match.
     */
    public static final String ROOT_PACKAGE_NAME = "com.baidu.hi";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Utils() {
    }
}
