/*
 * Wraps a PackageInfo and the plugin's Resources, both protected so that a subclass such as
 * PluginConfigLoader can fill them. Lookups read the manifest arrays directly: by name for
 * activities and services, by position for the entry activity, and by flag for a trimmed
 * PackageInfo copy. Most getters dereference packageInfo and its applicationInfo, so isValid
 * should be true before they are called.
 */
package com.baidu.megapp.config;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a plugin apk's manifest declares: its package, Application class, theme, meta-data,
 * activities, services and providers. {@link PluginConfigLoader} reads it from the apk.
 */
public class PluginConfig {

    protected PackageInfo packageInfo;
    /**
     * Null when the apk's resources couldn't be built; getIdentifier then returns 0.
     */
    protected Resources resources;

    /**
     * The plugin's package info as the platform gives it for these flags: the component lists
     * that the flags don't ask for are left out.
     */
    public PackageInfo getPackageInfo(int flags) {
        // A fresh object on every call; the component arrays and application info inside it are
        // the stored ones, shared rather than copied.
        PackageInfo info = new PackageInfo();
        info.packageName = packageInfo.packageName;
        info.versionCode = packageInfo.versionCode;
        info.versionName = packageInfo.versionName;
        info.applicationInfo = packageInfo.applicationInfo;
        // Each array is set only when its flag is present; e.g. GET_ACTIVITIES alone leaves
        // services, providers and receivers null.
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            info.activities = packageInfo.activities;
        }
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            info.services = packageInfo.services;
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            info.providers = packageInfo.providers;
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            info.receivers = packageInfo.receivers;
        }
        return info;
    }

    /**
     * Whether the apk could be read.
     */
    public boolean isValid() {
        return packageInfo != null && packageInfo.applicationInfo != null;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    /**
     * The meta-data of the plugin's application element, or null when it has none.
     */
    public Bundle getMetaData() {
        return packageInfo.applicationInfo.metaData;
    }

    public void setDataDir(String dataDir) {
        // Writes into the stored application info, so later getPackageInfo copies carry the new
        // folder too.
        packageInfo.applicationInfo.dataDir = dataDir;
    }

    /**
     * The flags the plugin asks its class loader for (meta-data megapp_loader_options), 0 if none.
     */
    public int getLoaderOptions() {
        Bundle metaData = getMetaData();
        // Bundle.getInt returns 0 when the key is missing or not an int, so a manifest without it
        // gets the default loader setup.
        return metaData == null ? 0 : metaData.getInt("megapp_loader_options");
    }

    public int getThemeResId() {
        return packageInfo.applicationInfo.theme;
    }

    public String getApplicationClassName() {
        return packageInfo.applicationInfo.className;
    }

    /**
     * The plugin's entry activity: the first one its manifest declares; null if it declares none.
     */
    public String getMainClassName() {
        if (packageInfo.activities == null || packageInfo.activities.length == 0) {
            return null;
        }
        return packageInfo.activities[0].name;
    }

    /**
     * The declared activity of that class name, or null.
     */
    public ActivityInfo getActivityInfo(String className) {
        if (packageInfo.activities != null && className != null) {
            for (ActivityInfo info : packageInfo.activities) {
                // Compares against the full class name as declared; if names repeat, the first
                // match wins.
                if (className.equals(info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The declared service of that class name, or null.
     */
    public ServiceInfo getServiceInfo(String className) {
        if (packageInfo.services != null && className != null) {
            for (ServiceInfo info : packageInfo.services) {
                if (className.equals(info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public List<ProviderInfo> getProviders() {
        if (packageInfo.providers == null) {
            return new ArrayList<ProviderInfo>();
        }
        // A new list on every call, so callers may change it without touching the config.
        return new ArrayList<ProviderInfo>(Arrays.asList(packageInfo.providers));
    }

    /**
     * The id of the plugin resource named "type/name" (or "package:type/name"); 0 when it has none.
     */
    public int getIdentifier(String name) {
        if (resources == null) {
            return 0;
        }
        // With a null type the name must carry it, e.g. "drawable/icon"; the package defaults to
        // the plugin's own.
        return resources.getIdentifier(name, null, getPackageName());
    }
}
