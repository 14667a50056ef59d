/*
 * Base class whose callbacks are empty by default, so a listener overrides only what it needs; it
 * is registered per package through PluginInstallManager.addStateChangeListener.
 */
package com.baidu.searchbox.aps.center.install.api;

/**
 * Told of a plugin's install state and download progress. A hidden listener (see {@link #isHide()})
 * is not told of the progress of installs made on behalf of another plugin.
 */
public abstract class PluginStateChangeListener {

    /**
     * @param stateCode one of the install state codes of PluginConstants
     */
    public void onStateChanged(String packageName, int stateCode) {
    }

    public void onDownloadUpdate(String packageName, PluginInstallManager.DownloadProgressData data) {
    }

    /**
     * @return whether this listener skips progress reported on behalf of other plugins
     */
    public boolean isHide() {
        // Defaults to false, so a listener is told of all progress unless it overrides this.
        return false;
    }
}
