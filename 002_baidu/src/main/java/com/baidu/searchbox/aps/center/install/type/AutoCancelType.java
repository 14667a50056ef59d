/*
 * PluginInstallManager.cancelInstall sets MANUAL_CANCEL_PLUGIN when isManual is true, else
 * AUTO_CANCEL_PLUGIN.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin's install was cancelled by the user or by the center.
 */
public enum AutoCancelType {
    AUTO_CANCEL_PLUGIN, MANUAL_CANCEL_PLUGIN
}
