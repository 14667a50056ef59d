/*
 * Reports the active network as a lowercase label: "wifi" for Wi-Fi, otherwise the network's extra
 * info string, and "unknown" when there is no context, no active network or no extra info.
 */
package com.baidu.hi.push.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class ApnTypes {

    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_UNKOWN = "unknown";

    public static String getNetworkType(Context context) {
        String activeNetworkExtraInfo = null;
        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetWorkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetWorkInfo) {
                if (activeNetWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    activeNetworkExtraInfo = TYPE_WIFI;
                } else {
                    // For mobile networks this is usually the APN name. It may be null, which
                    // falls through to the unknown label.
                    activeNetworkExtraInfo = activeNetWorkInfo.getExtraInfo();
                }
            }
        }

        if (null == activeNetworkExtraInfo) {
            activeNetworkExtraInfo = TYPE_UNKOWN;
        }

        // Lowercasing uses the default locale, so some characters can come out differently
        // depending on the device language.
        return activeNetworkExtraInfo.toLowerCase(Locale.getDefault());
    }
}
