/*
 * PluginInstallManager.startInstall sets MANUAL_RESUME_PLUGIN when isManual is true, else
 * AUTO_RESUME_PLUGIN.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin's download was resumed by the user or by the center.
 */
public enum ResumeType {
    AUTO_RESUME_PLUGIN, MANUAL_RESUME_PLUGIN
}
