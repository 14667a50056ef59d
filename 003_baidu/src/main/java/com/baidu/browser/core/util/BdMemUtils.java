/*
 * A single static reader of the kernel's memory report, parsed line by line by splitting on
 * whitespace.
 */
package com.baidu.browser.core.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory facts of the device.
 */
public final class BdMemUtils {

    private static final String MEMINFO = "/proc/meminfo";

    private BdMemUtils() {
    }

    /**
     * @return the lines of /proc/meminfo, each name with its colon ("MemTotal:") to its number
     *         (in kB); null when the file can't be read
     */
    public static Map<String, Long> getSysMemoryInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MEMINFO));
            Map<String, Long> info = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "MemTotal:   2048 kB" splits into MemTotal:, 2048 and kB, so the
                // label keeps its colon and the unit is dropped.
                String[] parts = line.trim().split("\\s+");
                // Blank lines give one part and are skipped. A second part that isn't a number is
                // logged and skipped without ending the read.
                if (parts.length >= 2) {
                    try {
                        info.put(parts[0], Long.parseLong(parts[1]));
                    } catch (NumberFormatException e) {
                        BdLog.d("BdMemUtils", "skip " + line);
                    }
                }
            }
            return info;
        } catch (IOException e) {
            // An I/O error part way through throws away the entries already parsed and returns
            // null, not a partial map.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    BdLog.d("BdMemUtils", "close " + e);
                }
            }
        }
    }
}
