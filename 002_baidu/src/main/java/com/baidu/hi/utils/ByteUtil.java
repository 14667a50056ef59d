/*
 * Three of the methods forward to ToastUtil's helpers, while twoBytesToInt combines its two bytes
 * here.
 */
package com.baidu.hi.utils;

/**
 * Numbers to and from bytes, low byte first, the order ToastUtil reads and writes them in.
 */
public class ByteUtil {

    public static byte[] intToBytes(int value) {
        return ToastUtil.intToBytes(value);
    }

    public static byte[] shortToBytes(short value) {
        return ToastUtil.shortToBytes(value);
    }

    /** Up to four bytes, low byte first. */
    public static int bytesToInt(byte[] bytes) {
        return ToastUtil.bytesToInt(bytes);
    }

    /** The first two bytes as an unsigned number (0 to 65535), low byte first. */
    public static int twoBytesToInt(byte[] bytes) {
        // Masking with 0xFF stops sign extension: {0x34, 0x12} gives 4660, and {0xFF, 0xFF} gives
        // 65535 rather than -1. An array with fewer than two bytes throws.
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
    }
}
