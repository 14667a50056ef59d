/*
 * Mutable record of one plugin, keyed by a package name fixed at construction. Every other field
 * is public and is set directly by the code that reads server or database data. The copy
 * constructor duplicates each field one by one, so a new field must also be added there or copies
 * will lose it. toString prints only the package, name, versions, type and the enable, broken and
 * needRemove flags.
 */
package com.baidu.searchbox.aps.base;

/**
 * One plugin as the plugin center knows it: its package, what the server and the local database say
 * about it (name, description, icon, download and patch addresses, versions, signature), and its
 * flags (visible, removable, enabled, broken, ...). A negative version means none is known.
 */
public class Plugin {

    /**
     * Final and never checked for null. A null name is kept as given.
     */
    private final String packageName;

    public String name;
    public String description;
    public String iconUrl;
    public String downloadUrl;
    public String installTip;
    public String behavior;
    public String invokeMethods;
    public String dependence;
    public String signature;
    public String fullApkMd5;
    public String patchUrl;
    public String patchMd5;
    public String apkSize;
    public String cmdList;
    /**
     * Both versions start at -1, meaning none is known. A plugin never installed, or never offered
     * an update, therefore compares below any real version.
     */
    public long version = -1;
    public long updateVersion = -1;
    public int type;
    public int maxCache;
    public boolean accessable;
    public boolean visible;
    public boolean removable;
    public boolean enable;
    public boolean realtimeUpload;
    public boolean broken;
    public boolean needRemove;

    public Plugin(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Copies every field of the given plugin.
     */
    public Plugin(Plugin plugin) {
        // Strings are shared, not copied, which is harmless since String is immutable. After the
        // copy, changes to one object don't reach the other.
        this.packageName = plugin.packageName;
        this.name = plugin.name;
        this.description = plugin.description;
        this.iconUrl = plugin.iconUrl;
        this.downloadUrl = plugin.downloadUrl;
        this.installTip = plugin.installTip;
        this.behavior = plugin.behavior;
        this.invokeMethods = plugin.invokeMethods;
        this.dependence = plugin.dependence;
        this.signature = plugin.signature;
        this.fullApkMd5 = plugin.fullApkMd5;
        this.patchUrl = plugin.patchUrl;
        this.patchMd5 = plugin.patchMd5;
        this.apkSize = plugin.apkSize;
        this.cmdList = plugin.cmdList;
        this.version = plugin.version;
        this.updateVersion = plugin.updateVersion;
        this.type = plugin.type;
        this.maxCache = plugin.maxCache;
        this.accessable = plugin.accessable;
        this.visible = plugin.visible;
        this.removable = plugin.removable;
        this.enable = plugin.enable;
        this.realtimeUpload = plugin.realtimeUpload;
        this.broken = plugin.broken;
        this.needRemove = plugin.needRemove;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Plugin{packageName=" + packageName + ", name=" + name + ", version=" + version
                + ", updateVersion=" + updateVersion + ", type=" + type + ", enable=" + enable
                + ", broken=" + broken + ", needRemove=" + needRemove + "}";
    }
}
