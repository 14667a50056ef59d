/*
 * Callback given to PluginInstallManager.uninstall, told of the package and its result code.
 */
package com.baidu.searchbox.aps.center.install.api;

/**
 * Told how a removal ended.
 */
public interface PluginUninstallCallback {

    void onResult(String packageName, int result);
}
