/*
 * Maps each request type to the address the host configured for it, reading the meta-data again on
 * every call.
 */
package com.baidu.searchbox.aps.net;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.PluginManager;

/**
 * The requests the plugin center sends to its server. The server's address of each comes from the
 * host's manifest meta-data ("aps.plugin.url." and the request's name, for example
 * aps.plugin.url.plugin_list); a request with none set is not sent.
 */
public enum ActionType {
    PLUGIN_LIST;

    /**
     * @return the address of the request, or "" when the host names none
     */
    public static String getUrl(ActionType type) {
        ApplicationInfo info = PluginManager.getApplicationInfoWithMetaData();
        if (type == null || info == null || info.metaData == null) {
            return "";
        }
        // The name is lowercased with a fixed locale so the key doesn't change with the device's
        // language: PLUGIN_LIST gives aps.plugin.url.plugin_list.
        String url = info.metaData.getString("aps.plugin.url." + type.name().toLowerCase(java.util.Locale.US));
        return TextUtils.isEmpty(url) ? "" : url;
    }
}
