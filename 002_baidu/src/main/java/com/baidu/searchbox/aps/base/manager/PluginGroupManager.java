/*
 * Reads plugin rows from PluginControl and sorts them into one PluginGroup per package, placing
 * each row by its type. The type constants use the same values as PluginCache. Nothing is cached,
 * so each call queries the database again. Unlike PluginCache, groups hold the query's own Plugin
 * objects.
 */
package com.baidu.searchbox.aps.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the plugin database's rows by package: each package has at most one installed row
 * (type 1), one downloaded row (type 2) and one update row (type 3).
 */
public final class PluginGroupManager {

    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_UPDATE = 3;

    private PluginGroupManager() {
    }

    /**
     * The rows of one package; a kind it has no row of is null.
     */
    public static class PluginGroup {
        public Plugin installPlugin;
        public Plugin downloadPlugin;
        public Plugin updatePlugin;

        /**
         * Rows of any other type are dropped, and a second row of the same type replaces the
         * first.
         */
        void add(Plugin plugin) {
            switch (plugin.type) {
                case TYPE_INSTALL:
                    installPlugin = plugin;
                    break;
                case TYPE_DOWNLOAD:
                    downloadPlugin = plugin;
                    break;
                case TYPE_UPDATE:
                    updatePlugin = plugin;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return the package's rows; never null, empty when the package has none
     */
    public static PluginGroup getPluginGroup(Context context, String packageName) {
        PluginGroup group = new PluginGroup();
        // A null or empty name returns the empty group without querying.
        if (TextUtils.isEmpty(packageName)) {
            return group;
        }
        List<Plugin> plugins = PluginControl.getInstance(context).queryPlugin(packageName);
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                group.add(plugin);
            }
        }
        return group;
    }

    /**
     * @return the rows of every package in the database, by package name
     */
    public static Map<String, PluginGroup> getAllPluginGroup(Context context) {
        Map<String, PluginGroup> groups = new HashMap<>();
        // All rows come from one query. A group is created the first time its package name
        // appears, so a package with no rows is absent from the map rather than mapped to an empty
        // group.
        List<Plugin> plugins = PluginControl.getInstance(context).queryAllPlugin();
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                PluginGroup group = groups.get(plugin.getPackageName());
                if (group == null) {
                    group = new PluginGroup();
                    groups.put(plugin.getPackageName(), group);
                }
                group.add(plugin);
            }
        }
        return groups;
    }
}
