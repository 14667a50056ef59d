/*
 * Adds the server's control fields to a plugin and prints them after the base fields.
 */
package com.baidu.searchbox.aps.net;

import com.baidu.searchbox.aps.base.Plugin;

/**
 * A plugin as the server describes it, with the server's control of it: the versions it disables,
 * the lowest version allowed, and whether its version is forced on the device.
 */
public class PluginNetData extends Plugin {

    /**
     * Disabled versions, comma-separated.
     */
    public String disable;
    /**
     * -1 until set; PluginActionTaskHelper also leaves it at -1 when the item has no min_v.
     */
    public long minVersion = -1;
    public boolean force;

    public PluginNetData(String packageName) {
        super(packageName);
    }

    @Override
    public String toString() {
        return super.toString() + "{disable=" + disable + ", minVersion=" + minVersion + ", force=" + force + "}";
    }
}
