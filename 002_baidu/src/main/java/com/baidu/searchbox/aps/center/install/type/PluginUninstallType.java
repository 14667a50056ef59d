/*
 * PluginInstallManager.uninstall maps isManual false to CLEANUP_UNINSTALL_PLUGIN, and
 * UninstallOption defaults to MANUAL.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin is removed at the user's request or by the center's clean-up.
 */
public enum PluginUninstallType {
    MANUAL_UNINSTALL_PLUGIN, CLEANUP_UNINSTALL_PLUGIN
}
