/*
 * Debug logging entry points for the log center; the i and e methods have empty bodies, so calling
 * them produces no output.
 */
package com.baidu.hi.plugin.logcenter;

public class DebugLogUtil {

    private static String getTag() {
        return "LOGCENTER" + " [" + Thread.currentThread().getName() + "]";
    }

    public static void i(String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String msg, Throwable t) {
    }

    public static void i(String msg, Throwable t) {
    }
}
