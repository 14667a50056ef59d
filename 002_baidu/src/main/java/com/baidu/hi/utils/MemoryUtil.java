package com.baidu.hi.utils;

/**
 * The memory left to the app's heap, for choosing how large an image to decode.
 */
public class MemoryUtil {

    /** Megabytes the heap can still grow by. */
    public static int getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (int) ((runtime.maxMemory() - used) / (1024 * 1024));
    }

    /** Asks for the memory of images just let go to be taken back. */
    public static void release() {
        ToastUtil.freeMemory();
    }
}
