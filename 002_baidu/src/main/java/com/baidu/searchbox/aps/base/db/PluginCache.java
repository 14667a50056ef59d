/*
 * Caches in memory the plugin database rows of one package, at most one row per type, so version,
 * name, tip and dependence lookups do not query the database each time. Instances are shared per
 * package name through getInstance. Reads load the rows lazily from PluginControl.queryPlugin,
 * once. The update and delete methods then edit the map directly, and they do nothing while it is
 * unloaded because a later load reads the stored rows anyway. All row access holds the instance
 * lock.
 */
package com.baidu.searchbox.aps.base.db;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin database's rows of one package, kept in memory: read from {@link PluginControl} on
 * first use, then kept in step by it after each write. Rows are keyed by type (1 installed,
 * 2 downloaded, 3 update).
 */
public final class PluginCache {

    private static final int TYPE_INSTALL = 1;
    private static final int TYPE_DOWNLOAD = 2;
    private static final int TYPE_UPDATE = 3;

    /**
     * There is one instance per package name for the life of the process, and entries are never
     * removed. getInstance locks on this map so that each instance is created at most once.
     */
    private static final Map<String, PluginCache> CACHES = new HashMap<>();

    private final String packageName;
    /**
     * Null until the first read; the type constants are its keys.
     */
    private Map<Integer, Plugin> rows;

    private PluginCache(String packageName) {
        this.packageName = packageName;
    }

    public static PluginCache getInstance(String packageName) {
        synchronized (CACHES) {
            PluginCache cache = CACHES.get(packageName);
            if (cache == null) {
                cache = new PluginCache(packageName);
                CACHES.put(packageName, cache);
            }
            return cache;
        }
    }

    /**
     * A plugin the package needs installed first.
     */
    public static class Dependence {
        public String packageName;
        public String tip;
        public String extra;
    }

    /**
     * Keeps the row of the plugin's type as the plugin now is.
     */
    public synchronized void update(Plugin plugin) {
        if (rows != null && plugin != null) {
            // Stores a new Plugin built from the argument rather than the caller's object, and
            // replaces any row of the same type.
            rows.put(plugin.type, new Plugin(plugin));
        }
    }

    /**
     * Moves the row of one type to another type.
     */
    public synchronized void update(int oldType, int newType) {
        if (rows != null) {
            // An existing row of newType is overwritten. Moving type 2 to type 1 when both exist
            // leaves only the former download row, now typed 1, and no row 2.
            Plugin plugin = rows.remove(oldType);
            if (plugin != null) {
                plugin.type = newType;
                rows.put(newType, plugin);
            }
        }
    }

    /**
     * Writes the fields every row of the package shares into each row.
     */
    public synchronized void updateCommonValue(Plugin plugin) {
        if (rows == null || plugin == null) {
            return;
        }
        for (Plugin row : rows.values()) {
            // A null string or a maxCache of 0 or less leaves the row's value, so a partial plugin
            // overrides only what it sets. The four flags below are always copied, even when
            // false.
            if (plugin.name != null) {
                row.name = plugin.name;
            }
            if (plugin.description != null) {
                row.description = plugin.description;
            }
            if (plugin.iconUrl != null) {
                row.iconUrl = plugin.iconUrl;
            }
            if (plugin.installTip != null) {
                row.installTip = plugin.installTip;
            }
            if (plugin.maxCache > 0) {
                row.maxCache = plugin.maxCache;
            }
            if (plugin.behavior != null) {
                row.behavior = plugin.behavior;
            }
            if (plugin.invokeMethods != null) {
                row.invokeMethods = plugin.invokeMethods;
            }
            row.accessable = plugin.accessable;
            row.visible = plugin.visible;
            row.removable = plugin.removable;
            row.realtimeUpload = plugin.realtimeUpload;
        }
    }

    /**
     * Forgets every row of the package.
     */
    public synchronized void delete() {
        if (rows != null) {
            rows.clear();
        }
    }

    /**
     * Forgets the row of one type.
     */
    public synchronized void delete(int type) {
        if (rows != null) {
            rows.remove(type);
        }
    }

    /**
     * @return the installed version, or -1 when nothing is installed
     */
    public long getInstallVersion(Context context) {
        return version(context, TYPE_INSTALL);
    }

    /**
     * @return the downloaded version, or -1 when none is downloaded
     */
    public long getDownloadVersion(Context context) {
        return version(context, TYPE_DOWNLOAD);
    }

    /**
     * @return the version of the pending update, or -1 when there is none
     */
    public long getUpdateVersion(Context context) {
        return version(context, TYPE_UPDATE);
    }

    /**
     * @return whether the installed plugin is marked broken
     */
    public synchronized boolean isInstallBroken(Context context) {
        Plugin plugin = load(context).get(TYPE_INSTALL);
        return plugin != null && plugin.broken;
    }

    /**
     * @return the package's display name (of the installed row first), or the package name
     */
    public synchronized String getName(Context context) {
        Map<Integer, Plugin> map = load(context);
        // Rows are asked installed first, then update, then downloaded; a row with an empty name
        // is passed over.
        for (int type : new int[]{TYPE_INSTALL, TYPE_UPDATE, TYPE_DOWNLOAD}) {
            Plugin plugin = map.get(type);
            if (plugin != null && !TextUtils.isEmpty(plugin.name)) {
                return plugin.name;
            }
        }
        return packageName;
    }

    /**
     * @return the text to show before installing the package (of the row to install first), or
     * null when it has none
     */
    public synchronized String getInstallTip(Context context) {
        Map<Integer, Plugin> map = load(context);
        // This is the opposite order to getName: the rows about to be installed (downloaded, then
        // update) are asked before the installed one.
        for (int type : new int[]{TYPE_DOWNLOAD, TYPE_UPDATE, TYPE_INSTALL}) {
            Plugin plugin = map.get(type);
            if (plugin != null && !TextUtils.isEmpty(plugin.installTip)) {
                return plugin.installTip;
            }
        }
        return null;
    }

    /**
     * @return the plugins the package needs, from its newest row's dependence list (a JSON array of
     * {"pkg", "tip", "extra"}); empty when it needs none
     */
    public synchronized List<Dependence> getDependence(Context context) {
        List<Dependence> list = new ArrayList<>();
        Map<Integer, Plugin> map = load(context);
        String json = null;
        // Newest first: only the first non-empty dependence text is parsed, and rows further down
        // are not merged in.
        for (int type : new int[]{TYPE_UPDATE, TYPE_DOWNLOAD, TYPE_INSTALL}) {
            Plugin plugin = map.get(type);
            if (plugin != null && !TextUtils.isEmpty(plugin.dependence)) {
                json = plugin.dependence;
                break;
            }
        }
        if (json == null) {
            return list;
        }
        try {
            // Only this constructor can throw, so malformed text yields an empty list. For
            // [{"pkg":"a","tip":"t"}] the list holds one entry with packageName a, tip t and extra
            // null, since missing keys fall back to null.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Array members that are not objects are skipped.
                if (item != null) {
                    Dependence dependence = new Dependence();
                    dependence.packageName = item.optString("pkg", null);
                    dependence.tip = item.optString("tip", null);
                    dependence.extra = item.optString("extra", null);
                    list.add(dependence);
                }
            }
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * getInstallVersion and its siblings are not synchronized themselves and take the lock here.
     */
    private synchronized long version(Context context, int type) {
        Plugin plugin = load(context).get(type);
        return plugin != null ? plugin.version : -1;
    }

    private Map<Integer, Plugin> load(Context context) {
        // Loads only once: a null or empty query result still leaves an empty map, so the database
        // is not asked again for this instance. Callers must hold the instance lock, and every
        // caller here does.
        if (rows == null) {
            rows = new HashMap<>();
            List<Plugin> plugins = PluginControl.getInstance(context).queryPlugin(packageName);
            if (plugins != null) {
                for (Plugin plugin : plugins) {
                    // If the query returns two rows of one type, the later one is kept.
                    rows.put(plugin.type, plugin);
                }
            }
        }
        return rows;
    }
}
