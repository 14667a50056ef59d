/*
 * Holds the Android target-OS flag, shared by implementing this interface.
 */
package com.baidu.hi.hicore;

public interface sessionConstants {
    public final static int TARGET_OS_ANDROID = 1;
}
