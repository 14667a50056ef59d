/*
 * Handles a failed plugin open by logging the package, then each element of objects on its own
 * line. The loop is skipped when objects is null or empty, and the method always returns false.
 */
package com.baidu.hi.plugin.callback;

import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.center.callback.TargetActivatorCallback;

public class PluginTargetActivatorCallbackImpl implements TargetActivatorCallback {
    private static final String TAG = "PluginTargetActivatorCallbackImpl";

    @Override
    public boolean onHandleOpenFailed(String pkg, Object[] objects) {
        LogUtil.APSD(TAG, "--- PluginTargetActivatorCallbackImpl.onHandleOpenFailed ---" + pkg);
        if(objects != null && objects.length > 0) {
            for (Object object:objects) {
                LogUtil.APSD(TAG, "onHandleOpenFailed: object[i]=" + object);
            }
        }
        return false;
    }
}
