/*
 * Builds the one-plugin request by handing the base list task a map of just this package to its
 * installed version, read from the package's PluginCache.
 */
package com.baidu.searchbox.aps.net;

import android.content.Context;

import com.baidu.searchbox.aps.base.db.PluginCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the list entry of one plugin, sending the version installed now.
 */
public class PluginNetTask extends PluginListActionTask {

    public PluginNetTask(Context context, String packageName) {
        super(context);
        Map<String, Long> versions = new HashMap<String, Long>();
        versions.put(packageName, PluginCache.getInstance(packageName).getInstallVersion(context));
        setPackageVersions(versions);
    }
}
