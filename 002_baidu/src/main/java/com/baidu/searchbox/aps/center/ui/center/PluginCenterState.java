/*
 * Display states of a plugin row; updateState gives each one its own layout.
 */
package com.baidu.searchbox.aps.center.ui.center;

public enum PluginCenterState {
    UPDATE,
    INSTALL,
    OPEN,
    ENTER,
    PAUSE,
    DOWNLOADING,
    INSTALLING,
    NET
}
