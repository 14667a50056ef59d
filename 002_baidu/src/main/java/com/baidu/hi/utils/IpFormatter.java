/*
 * Turns a 32-bit IPv4 int into dotted text, with a flag choosing which end of the int is the first
 * part.
 */
package com.baidu.hi.utils;

/**
 * An IPv4 address held in an int as dotted text.
 */
public class IpFormatter {

    /** lowByteFirst: the first part is the int's lowest byte, as Android's Wi-Fi address holds it. */
    public static String format(int ip, boolean lowByteFirst) {
        int[] parts = new int[4];
        for (int i = 0; i < 4; i++) {
            int shift = lowByteFirst ? 8 * i : 8 * (3 - i);
            parts[i] = (ip >> shift) & 0xFF;
        }
        return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
    }
}
