/*
 * Writes Android log messages tagged with the simple class and method name of the code that called
 * the logger, found by walking the current stack. Messages with arguments are filled in through
 * MessageFormat.
 */
package com.baidu.eap.lib.b;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logger utility class.
 */
public class Logger {
    /**
     * Only debug checks this switch; info always writes.
     */
    public static boolean enabled = true;

    public static void debug(String message, Object... objects) {
        if (enabled) {
            Log.d(getLogTag(), format(message, objects));
        }
    }

    private static String getLogTag() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean thisCallSeen = false;
        // Frames before the first Logger frame belong to the stack-walking calls, so the tag comes
        // from the first frame after the Logger frames. For example, com.x.Foo.bar becomes
        // Foo.bar().
        for (StackTraceElement el : elements) {
            if (el.getClassName().equals(Logger.class.getName())) {
                thisCallSeen = true;
            } else if (thisCallSeen) {
                String className = el.getClassName();
                int lastDot = el.getClassName().lastIndexOf('.');
                if (lastDot >= 0 && lastDot + 1 < className.length()) {
                    className = el.getClassName().substring(lastDot + 1);
                }
                return className + "." + el.getMethodName() + "()";
            }
        }
        return "";
    }

    public static void info(String message, Object... objects) {
        Log.i(getLogTag(), format(message, objects));
    }

    private static String format(String message, Object[] objects) {
        // Without arguments the message is returned unchanged, so braces and quotes in it are not
        // read as MessageFormat syntax.
        if (objects == null || objects.length <= 0) {
            return message;
        }
        return MessageFormat.format(message, objects);
    }

}
