/*
 * Turns a route bit mask into a comma-separated list of names, checked from bit 1 upward. Any bit
 * above the low four gives UNKNOWN and zero gives an empty string, so 5 becomes "WIRED_HEADSET,
 * SPEAKER".
 */
package com.baidu.hi.voice.utils;

public class AudioRouteNames {
    private static void appendPart(StringBuilder sb, String s) {
        if (sb.length() > 0) sb.append(", ");
        sb.append(s);
    }

    public static String toString(int r) {
        int mask = 0xF;
        if ((r & (~mask)) != 0) return "UNKNOWN";
        StringBuilder sb = new StringBuilder();
        if ((r & 1) == 1) appendPart(sb, "WIRED_HEADSET");
        if ((r & 2) == 2) appendPart(sb, "EARPIECE");
        if ((r & 4) == 4) appendPart(sb, "SPEAKER");
        if ((r & 8) == 8) appendPart(sb, "WIRED_HEADSET");
        return sb.toString();
    }
}
