/*
 * Reports the most heap the runtime grants the app, in whole megabytes rounded down.
 */
package com.baidu.hi.utils;

/**
 * Facts about the app's process.
 */
public class SystemInfo {

    /** The most heap the app may use, in megabytes. */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }
}
