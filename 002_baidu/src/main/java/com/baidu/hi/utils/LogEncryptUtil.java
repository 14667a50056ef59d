/*
 * Lazily created singleton around a native method from the logencrypt library, loaded when the
 * class initializes; getInstance uses double-checked locking on a volatile field.
 */
package com.baidu.hi.utils;

public class LogEncryptUtil {

    private volatile static LogEncryptUtil instance = null;

    static {
        System.loadLibrary("logencrypt");
    }

    private LogEncryptUtil() {
    }

    public static LogEncryptUtil getInstance() {
        if (instance == null) {
            synchronized (LogEncryptUtil.class) {
                if (instance == null) {
                    instance = new LogEncryptUtil();
                }
            }
        }

        return instance;
    }

    public native String getLogEncryptString(String bgrsasign);

}
