/*
 * PluginInstallManager.pauseInstall sets MANUAL_PAUSE_PLUGIN when isManual is true, else
 * AUTO_PAUSE_PLUGIN.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin's download was paused by the user or by the center.
 */
public enum PauseType {
    AUTO_PAUSE_PLUGIN, MANUAL_PAUSE_PLUGIN
}
