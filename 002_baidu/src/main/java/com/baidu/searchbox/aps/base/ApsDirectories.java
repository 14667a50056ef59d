/*
 * Resolves the plugin icon folder, aps/icon under the host's files directory. PluginManager.init
 * must run first, or the null context throws.
 */
package com.baidu.searchbox.aps.base;

import java.io.File;

/**
 * Where the plugin center keeps its files in the host's private storage.
 */
public final class ApsDirectories {

    private ApsDirectories() {
    }

    /**
     * @return the folder of the plugins' icons (not created here)
     */
    public static File getIconDir() {
        return new File(PluginManager.getAppContext().getFilesDir(), "aps/icon");
    }
}
