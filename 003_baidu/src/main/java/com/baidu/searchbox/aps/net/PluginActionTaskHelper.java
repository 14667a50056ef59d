/*
 * Turns one JSON item of the server's plugin list into a PluginNetData, and splits the
 * comma-separated disabled versions into numbers; the caller passes the plugins it has already
 * read so each package is kept once.
 */
package com.baidu.searchbox.aps.net;

import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the plugin server's answers.
 */
public final class PluginActionTaskHelper {

    private PluginActionTaskHelper() {
    }

    /**
     * @param parsed  the plugins already read from the same answer
     * @param item    one item of the answer
     * @return the plugin the item describes, or null when it names no package or one already read
     */
    public static Plugin parsePlugin(List<Plugin> parsed, JSONObject item) {
        if (item == null) {
            return null;
        }
        // A missing or empty pkg drops the item, since the package name is what duplicates are
        // judged by and what the plugin is built from.
        String packageName = item.optString("pkg", null);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (parsed != null) {
            // The first item naming a package wins, and later ones with the same pkg return null;
            // the list is only read here, so the caller adds each returned plugin to it.
            for (Plugin plugin : parsed) {
                if (plugin != null && packageName.equals(plugin.getPackageName())) {
                    return null;
                }
            }
        }
        PluginNetData plugin = new PluginNetData(packageName);
        plugin.name = item.optString("name", null);
        plugin.description = item.optString("description", null);
        plugin.iconUrl = item.optString("icon_url", null);
        plugin.downloadUrl = item.optString("download_url", null);
        plugin.installTip = item.optString("install_tip", null);
        plugin.behavior = item.optString("behavior", null);
        plugin.invokeMethods = item.optString("invoke_methods", null);
        plugin.dependence = item.optString("dependence", null);
        plugin.signature = item.optString("signature", null);
        plugin.fullApkMd5 = item.optString("full_apk_md5", null);
        plugin.patchUrl = item.optString("patch_url", null);
        plugin.patchMd5 = item.optString("patch_md5", null);
        plugin.apkSize = item.optString("apk_size", null);
        plugin.cmdList = item.optString("cmd_list", null);
        // Numbers missing from the item come out as -1 for the versions and 0 for max_cache.
        plugin.version = item.optLong("version", -1);
        plugin.updateVersion = item.optLong("update_v", -1);
        plugin.maxCache = item.optInt("max_cache", 0);
        // Flags are true only for the exact value 1; visible, removable and accessable default to
        // 1 when absent, so {"pkg":"a","visible":2} gives visible false and removable true.
        plugin.visible = item.optInt("visible", 1) == 1;
        plugin.removable = item.optInt("removable", 1) == 1;
        plugin.accessable = item.optInt("accessable", 1) == 1;
        plugin.realtimeUpload = item.optInt("realtime_upload", 0) == 1;
        // enable is set whatever the item says; disabled versions come through the disable string
        // instead.
        plugin.enable = true;
        plugin.disable = item.optString("disable", null);
        plugin.minVersion = item.optLong("min_v", -1);
        plugin.force = item.optInt("force", 0) == 1;
        return plugin;
    }

    /**
     * @return the versions named in a comma-separated list; blanks and non-numbers are left out
     */
    public static Set<Long> parseDisable(String disable) {
        Set<Long> set = new HashSet<>();
        if (!TextUtils.isEmpty(disable)) {
            // Example: " 3,x,,7" splits into " 3", "x", "" and "7"; trim lets 3 parse, while "x"
            // and "" throw and are skipped, giving {3, 7}; a repeated version is kept once.
            for (String version : disable.split(",")) {
                try {
                    set.add(Long.parseLong(version.trim()));
                } catch (NumberFormatException e) {
                    // not a version
                }
            }
        }
        return set;
    }
}
