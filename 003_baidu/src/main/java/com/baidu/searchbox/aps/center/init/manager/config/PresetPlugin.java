/*
 * Describes a plugin that also carries a list of CPU name/value filters. The copy constructor
 * shares the source's filter list instead of copying it.
 */
package com.baidu.searchbox.aps.center.init.manager.config;

import com.baidu.searchbox.aps.base.Plugin;

import java.util.List;

public class PresetPlugin extends Plugin {

    public List<CpuFilter> cpuFilters;

    public PresetPlugin(String packageName) {
        super(packageName);
    }

    public PresetPlugin(PresetPlugin plugin) {
        super(plugin);
        this.cpuFilters = plugin.cpuFilters;
    }

    public static class CpuFilter {
        public String name;
        public String value;
    }
}
