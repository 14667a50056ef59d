/*
 * toString divides the count by 1024 until it is under 1024 or the unit reaches G, then prints one
 * decimal.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import java.util.Locale;

/**
 * A number of bytes written short for the download progress: "512B", "3.4K", "1.2M", "2.0G".
 */
class ByteSize {

    private static final String[] UNITS = {"B", "K", "M", "G"};

    private final long bytes;

    ByteSize(long bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        if (bytes < 1024) {
            // A negative count prints as 0B.
            return Math.max(bytes, 0) + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // For example, 3500 bytes becomes 3500/1024 = 3.42, printed 3.4K, and 2^40 bytes stops at
        // G and prints 1024.0G.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
