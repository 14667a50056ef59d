/*
 * Reads the application's "channel" meta-data once per process through PackageManager and keeps it
 * in a static field, so later calls return the cached string without another lookup. getChannel is
 * synchronized so that two threads making the first call do not both query.
 */
package com.baidu.hi.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.hi.utils.LogUtil;

/**
 * The distribution channel this build was published under, read from the application's
 * meta-data entry "channel" and cached; empty when the manifest sets none.
 */
public final class ChannelConfig {

    private static String channel;

    private ChannelConfig() {
    }

    public static synchronized String getChannel(Context context) {
        // Null marks "not yet read". A failed or missing lookup stores "" rather than null, so the
        // lookup is never retried in this process.
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null && metaData.get("channel") != null) {
                    value = String.valueOf(metaData.get("channel"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e("ChannelConfig", "getChannel: " + e.getMessage());
            }
            channel = value == null ? "" : value;
        }
        return channel;
    }
}
