/*
 * Compares default-ness, then level, then file name, so files of equal kind and level still get a
 * fixed order.
 */
package com.baidu.searchbox.aps.center.init.manager;

import java.util.Comparator;

/**
 * Orders the preset lists for loading: the default files first, then by the SDK level they apply
 * from, lowest first, so the most specific list is loaded last and wins.
 */
class PresetPluginFileComparator implements Comparator<PresetPluginFile> {

    PresetPluginFileComparator(PresetPluginManager manager) {
    }

    @Override
    public int compare(PresetPluginFile a, PresetPluginFile b) {
        if (a.isDefault() != b.isDefault()) {
            return a.isDefault() ? -1 : 1;
        }
        if (a.version != b.version) {
            return a.version < b.version ? -1 : 1;
        }
        // Example: two non-default files both at level 21 fall back to name order, so the result
        // never depends on the input order.
        return a.getFileName().compareTo(b.getFileName());
    }
}
