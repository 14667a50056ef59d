/*
 * Holds a list file's name, whether it is the default list, and the SDK level it applies from,
 * which PresetPluginFileComparator reads to order the files.
 */
package com.baidu.searchbox.aps.center.init.manager;

/**
 * One preset plugin list in the assets: plugin_information.json (the default) or
 * plugin_information-v&lt;n&gt;.json, which applies from Android SDK level n on.
 */
class PresetPluginFile {

    private final String fileName;
    private final boolean isDefault;
    /** The SDK level the file applies from; 0 for the default file. */
    int version;

    PresetPluginFile(String fileName, boolean isDefault) {
        this.fileName = fileName;
        this.isDefault = isDefault;
    }

    String getFileName() {
        return fileName;
    }

    boolean isDefault() {
        return isDefault;
    }
}
