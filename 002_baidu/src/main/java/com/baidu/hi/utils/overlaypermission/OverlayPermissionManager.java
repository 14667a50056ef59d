/*
 * Reduces the overlay check to yes or no. Below API 23 it always answers granted. From API 23 on,
 * it asks Settings.canDrawOverlays, and a null context counts as denied. checkOverlayPermission
 * maps the answer onto the two int constants.
 */
package com.baidu.hi.utils.overlaypermission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the app may draw over other apps (the incoming call and message windows need it).
 */
public class OverlayPermissionManager {
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = 1;

    /**
     * With source retention, the IntDef only lets lint restrict callers to the two constants and
     * leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PERMISSION_GRANTED, PERMISSION_DENIED})
    public @interface OverlayPermissionResult {
    }

    /** Granted before Android M, where the manifest permission is enough. */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context != null && Settings.canDrawOverlays(context);
    }

    @OverlayPermissionResult
    public static int checkOverlayPermission(Context context) {
        return hasPermission(context) ? PERMISSION_GRANTED : PERMISSION_DENIED;
    }
}
