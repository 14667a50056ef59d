/*
 * Shares the modes and the time of the last switch as volatile statics that any thread reads and
 * writes without a lock, and answers whether the app is on screen by asking AppForegroundState.
 */
package com.baidu.hi.utils;

/**
 * The mobile client's mode as the server sees it: 1 while the app is on screen, 2 otherwise.
 * mobileMode is the mode last sent with a status, mode and modeSwitchTime the local mode and
 * when it last changed.
 */
public class MobileModeUtil {
    public static volatile int mobileMode = 0;
    public static volatile int mode = 0;
    public static volatile long modeSwitchTime = 0L;

    /** Whether one of the app's screens is in the foreground. */
    public static boolean isForeground() {
        return !AppForegroundState.isInBackground();
    }

    public static boolean isVisible() {
        return isForeground();
    }
}
