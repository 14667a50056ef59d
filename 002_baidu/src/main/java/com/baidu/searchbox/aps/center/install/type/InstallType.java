/*
 * startInstall picks FRONT when isManual is true, and prepareDownload waits for wifi only for
 * SILENT.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin is installed at the user's request (front) or silently in the background.
 */
public enum InstallType {
    FRONT_INSTALL_PLUGIN, SILENT_INSTALL_PLUGIN
}
