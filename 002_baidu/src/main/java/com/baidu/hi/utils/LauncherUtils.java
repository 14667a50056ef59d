/*
 * Queries PackageManager for launcher details: the default home app's package, and the authority
 * of a content provider guarded by a given permission. The launcher settings authority is kept in
 * a static field once a non-empty value is found, so later calls skip the package scan.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

final class LauncherUtils {
    private static String cachedLauncherAuthority = null;

    /**
     * Scans every installed package's providers and returns the authority of the first one whose
     * read or write permission equals permission. The empty string stands for no match, an empty
     * permission, a null package list or any exception.
     */
    public static String findProviderAuthority(Context mContext, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            PackageManager pm = mContext.getPackageManager();
            List<PackageInfo> installPacks = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (installPacks == null) {
                return "";
            }

            for (PackageInfo info : installPacks) {
                ProviderInfo[] providers = info.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {
                    if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the activity that handles a home intent. When no single default home is set,
        // the resolved activity belongs to the "android" package, and that case is also reported
        // as empty.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }

        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static String getLauncherAuthority(Context context) {
        // Only a non-empty authority is cached; an empty result leaves the cache empty, so the
        // scan runs again on the next call.
        if (TextUtils.isEmpty(LauncherUtils.cachedLauncherAuthority)) {
            LauncherUtils.cachedLauncherAuthority = LauncherUtils.findProviderAuthority(context,
                    "com.android.launcher.permission.READ_SETTINGS");
        }
        return LauncherUtils.cachedLauncherAuthority;
    }
}
