/*
 * Option handed to InstallManager.uninstallPlugin; when left untouched, type says the user asked
 * for the removal.
 */
package com.baidu.searchbox.aps.center.install.api;

import com.baidu.searchbox.aps.center.install.type.PluginUninstallType;

/**
 * How a removal was asked for: by the user or by the center's clean-up.
 */
public class UninstallOption {
    public PluginUninstallType type = PluginUninstallType.MANUAL_UNINSTALL_PLUGIN;
}
