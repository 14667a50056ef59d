/*
 * Implements the activator callback by declining every failure.
 */
package com.baidu.searchbox.aps.center.callback.impl;

import com.baidu.searchbox.aps.center.callback.TargetActivatorCallback;

/**
 * Used when the host names no activator callback: the center deals with every failure itself.
 */
public class DefaultActivatorCallback implements TargetActivatorCallback {

    @Override
    public boolean onHandleOpenFailed(String packageName, Object[] params) {
        // Returns false on every call, whatever the package or params.
        return false;
    }
}
