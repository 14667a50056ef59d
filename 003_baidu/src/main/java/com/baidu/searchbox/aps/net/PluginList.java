/*
 * Holds the plugin entries parsed from one plugin-list response, which PluginListActionTask
 * produces and PluginListCallback and PluginNetManager consume.
 */
package com.baidu.searchbox.aps.net;

import com.baidu.searchbox.aps.base.Plugin;

import java.util.List;

public class PluginList {

    private List<Plugin> mPluginList = null;

    public List<Plugin> getPluginList() {
        return mPluginList;
    }

    public void setPluginList(List<Plugin> pluginList) {
        mPluginList = pluginList;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        if (mPluginList != null) {
            for (Plugin plugin : mPluginList) {
                if (plugin != null) {
                    buf.append(plugin.toString());
                }
            }
        }
        buf.append("];");
        return buf.toString();
    }
}
