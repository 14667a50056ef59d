/*
 * A Runnable that runs the plugin framework's initialization with a stored callback on whatever
 * thread executes it.
 */
package com.baidu.hi.plugin;

import android.content.Context;

import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;

class AsyncInitRunnable implements Runnable {

    final HiPluginAPIManager manager;
    final Context context;
    final PluginInitManager.InitCallback callback;

    AsyncInitRunnable(final HiPluginAPIManager manager, final Context context, final PluginInitManager.InitCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        LogUtil.APSD("HiPluginAPIManager", "--- doInitAsync ---");

        // Initialization runs synchronously here, so the executor chosen by the caller decides
        // whether it blocks.
        PluginInitManager.getInstance(context).doInit(callback);
    }
}
