/*
 * Process-wide static switches and timings of the plugin engine. The three switches start false,
 * and only sDebug has a setter; nothing in the class turns the two speed switches on. The timing
 * fields are public and unsynchronized: the code that measures a plugin's opening writes them
 * directly, and clearSpeedData zeroes them.
 */
package com.baidu.megapp.util;

/**
 * Debug switches of the plugin engine and the times it measures while opening a plugin (ms).
 */
public final class MegUtils {

    private static boolean sDebug = false;
    private static boolean sCallPluginSpeedDebug = false;
    private static boolean sCallPluginSpeedLogUpload = false;

    public static long sCallPluginSpeedTime;
    public static long sApsLogicTime;
    public static long sApsSystemTime;
    public static long sPluginEnvInitTime;
    public static long sPluginLoadInitTime;

    private MegUtils() {
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isCallPluginSpeedDebug() {
        return sCallPluginSpeedDebug;
    }

    public static boolean isCallPluginSpeedLogUpload() {
        return sCallPluginSpeedLogUpload;
    }

    /**
     * Forgets the times measured for the last plugin opened.
     */
    public static void clearSpeedData() {
        // Zeroing all five at once keeps the figures of one plugin from mixing into the next.
        sCallPluginSpeedTime = 0;
        sApsLogicTime = 0;
        sApsSystemTime = 0;
        sPluginEnvInitTime = 0;
        sPluginLoadInitTime = 0;
    }
}
