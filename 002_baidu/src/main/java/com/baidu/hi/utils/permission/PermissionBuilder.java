/*
 * Wraps the PermissionHelper.Request chain. The constructor obtains a selector for the activity,
 * and camera() or group() picks the permissions and stores the step that takes a callback.
 * callback() then returns the library's options object for the remaining calls. camera() or
 * group() must come before callback(), because the setter is null until one of them runs.
 */
package com.baidu.hi.utils.permission;

import android.app.Activity;

import java.util.List;

/**
 * A short form of a permission request for callers that only need to know whether the
 * permissions were granted: with(activity).camera().callback(...).showRationale(..).request().
 */
public final class PermissionBuilder {

    private final PermissionRequest.PermissionGroupSelector selector;

    /**
     * Holds the setter from the most recent camera() or group() call, so calling both keeps only
     * the later one here.
     */
    private PermissionRequest.PermissionCallbackSetter setter;

    private PermissionBuilder(Activity activity) {
        selector = PermissionHelper.Request.with(activity);
    }

    public static PermissionBuilder with(Activity activity) {
        return new PermissionBuilder(activity);
    }

    public PermissionBuilder camera() {
        setter = selector.addCamera();
        return this;
    }

    /**
     * The permissions the app needs to run (PermissionGroups.REQUIRED_GROUP).
     */
    public PermissionBuilder group() {
        setter = selector.addPermissions(PermissionGroups.REQUIRED_GROUP);
        return this;
    }

    public PermissionRequest.PermissionRequestOptions callback(com.baidu.hi.utils.permission.PermissionCallback callback) {
        return setter.setCallback(callback);
    }

    /**
     * Called once the permissions are granted; a denial calls nothing.
     */
    public abstract static class PermissionCallback implements com.baidu.hi.utils.permission.PermissionCallback {

        /**
         * Subclasses implement only this, and the request code, permission list and params are not
         * passed on.
         */
        public abstract void onGranted();

        @Override
        public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] params) {
            onGranted();
        }

        /**
         * A denial ends here with no call, whatever the rationale flags say, so a caller that must
         * react to denial needs the library interface itself.
         */
        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] params,
                boolean[] showRequestPermissionRationale) {
        }
    }
}
