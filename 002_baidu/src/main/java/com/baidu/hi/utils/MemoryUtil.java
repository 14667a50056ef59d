/*
 * Both methods pass straight through: the reading comes from SystemStatus, and release makes the
 * same ToastUtil.freeMemory call as MiscUtils.tryGc.
 */
package com.baidu.hi.utils;

/**
 * The memory left on the device (SystemStatus measures it), for choosing how large an image to
 * decode.
 */
public class MemoryUtil {

    /** Megabytes of memory the device has free. */
    public static int getAvailableMemory() {
        return SystemStatus.getAvailableMemory();
    }

    /** Asks for the memory of images just let go to be taken back. */
    public static void release() {
        ToastUtil.freeMemory();
    }
}
