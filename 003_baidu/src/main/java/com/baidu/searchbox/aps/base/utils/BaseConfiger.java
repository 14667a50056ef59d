/*
 * Holds one static debug switch that other helpers read before printing the exceptions they catch.
 */
package com.baidu.searchbox.aps.base.utils;

public class BaseConfiger {

    private static boolean sDebug = false;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
