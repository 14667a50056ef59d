/*
 * Decides, from a package's PluginGroup looked up through PluginGroupManager, whether a detail
 * page item can be built and whether the group counts as enabled or visible. Both tests scan the
 * install, download and update plugins in that order and succeed on the first one that qualifies;
 * a null group fails both.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.content.Context;

import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;

/**
 * 描述:详情页工厂类
 *
 */

public class PluginDetailFactory {

    /**
     * 根据包名创建详情页数据Item
     */
    public static PluginDetailController createDetailItem(Context context, String pkgName) {
        PluginGroup pluginGroupObj = PluginGroupManager.getPluginGroup(context, pkgName);
        // Both tests must pass, but different slots may satisfy them: e.g. an enabled but
        // invisible installPlugin plus a visible updatePlugin still yields a controller.
        if (hasEnabledPlugin(pluginGroupObj) && hasVisiblePlugin(pluginGroupObj)) {
            return new PluginDetailController(context, pluginGroupObj);
        } else {
            // Callers must handle null whenever the group is missing, has no enabled plugin or has
            // no visible plugin.
            return null;
        }
    }

    private static boolean hasVisiblePlugin(PluginGroup pluginGroup) {
        boolean flag = false;
        if (pluginGroup != null) {
            if (pluginGroup.installPlugin != null
                    && pluginGroup.installPlugin.visible) {
                flag = true;
            } else if (pluginGroup.downloadPlugin != null
                    && pluginGroup.downloadPlugin.visible) {
                flag = true;
            } else if (pluginGroup.updatePlugin != null
                    && pluginGroup.updatePlugin.visible) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 插件组中是否有可用且未待移除的插件
     */
    public static boolean isGroupEnabled(Context context, String pkgName) {
        PluginGroup pluginGroupObj = PluginGroupManager.getPluginGroup(context, pkgName);
        return hasEnabledPlugin(pluginGroupObj);
    }

    private static boolean hasEnabledPlugin(PluginGroup pluginGroup) {
        boolean flag = false;
        if (pluginGroup != null) {
            // A plugin that is enabled but has needRemove set does not count; the scan then moves
            // on to the download and update slots.
            if (pluginGroup.installPlugin != null
                    && pluginGroup.installPlugin.enable
                    && !pluginGroup.installPlugin.needRemove) {
                flag = true;
            } else if (pluginGroup.downloadPlugin != null
                    && pluginGroup.downloadPlugin.enable
                    && !pluginGroup.downloadPlugin.needRemove) {
                flag = true;
            } else if (pluginGroup.updatePlugin != null
                    && pluginGroup.updatePlugin.enable
                    && !pluginGroup.updatePlugin.needRemove) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isGroupVisible(Context context, String pkgName) {
        PluginGroup pluginGroupObj = PluginGroupManager.getPluginGroup(context, pkgName);
        return hasVisiblePlugin(pluginGroupObj);
    }
}
