/*
 * Renames a file inside its own folder with File.renameTo, and refuses a missing file or an empty
 * name before trying.
 */
package com.baidu.hi.utils;

import java.io.File;

/**
 * File operations the file screens ask of the system.
 */
public class SystemUtil {

    /** Renames the file within its folder; true when it worked. */
    public static boolean changeFName(File file, String newName) {
        if (file == null || !file.exists() || newName == null || newName.isEmpty()) {
            return false;
        }
        return file.renameTo(new File(file.getParentFile(), newName));
    }
}
