package com.baidu.hi.utils;

/**
 * Whether the app is in the background: the screens set the time it went there when one pauses
 * and clear it when one resumes. appState 2 asks the next resumed screen to refresh contacts.
 */
public class AppForegroundState {
    /** When the app went to the background, 0 while it is in the foreground. */
    public static volatile long backgroundStartTime = 0;
    public static volatile int appState = 0;

    public static boolean isInBackground() {
        return backgroundStartTime != 0;
    }

    public static boolean isBackground() {
        return isInBackground();
    }
}
