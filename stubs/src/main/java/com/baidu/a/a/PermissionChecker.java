/*
 * Stand-in for the permission helper library's PermissionChecker (com.baidu.a.a), which can't be
 * had here: asks Android whether this app holds a permission.
 */
package com.baidu.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
