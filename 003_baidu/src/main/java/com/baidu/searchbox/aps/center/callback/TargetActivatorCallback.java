package com.baidu.searchbox.aps.center.callback;

/**
 * The host's chance to deal with a plugin that could not be opened. The host names its class in
 * the manifest meta-data "aps.plugin.callback.activator".
 */
public interface TargetActivatorCallback {

    /**
     * @return true when the host dealt with the failure itself
     */
    boolean onHandleOpenFailed(String packageName, Object[] params);
}
