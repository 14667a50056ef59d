/*
 * The constructor does all the work. It parses the archive with all component lists and meta-data,
 * stops if that fails, points the application info at the apk and then builds its resources.
 */
package com.baidu.megapp.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Reads a plugin's {@link PluginConfig} from its apk. When the apk can't be parsed, the config is
 * not valid.
 */
public class PluginConfigLoader extends PluginConfig {

    public PluginConfigLoader(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        String path = apkFile.getAbsolutePath();
        // getPackageArchiveInfo returns null when the file can't be parsed as an apk, and isValid
        // then reports false.
        packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA);
        if (!isValid()) {
            return;
        }
        // The archive's application info doesn't say where it lies; its resources need that.
        packageInfo.applicationInfo.sourceDir = path;
        packageInfo.applicationInfo.publicSourceDir = path;
        try {
            resources = pm.getResourcesForApplication(packageInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // Without resources the config stays valid; only resource id lookups return 0.
            resources = null;
        }
    }
}
