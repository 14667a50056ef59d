/*
 * Answers connectivity questions by reading the active NetworkInfo from ConnectivityManager
 * through one helper. The methods without arguments use HiApplication.context and the others the
 * caller's context. isConnected, isNetworkAvailable and checkNetwork give the same answer, and all
 * checks use isConnected except isNetworkConnected, which uses isAvailable.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.hi.HiApplication;

/**
 * Network state from ConnectivityManager, for the app's own context or a given one.
 */
public class NetworkUtil2 {
    /** getNetType's answers: no network, a mobile (cellular) network, Wi-Fi, anything else. */
    private static final String NET_NONE = "0";
    private static final String NET_MOBILE = "1";
    private static final String NET_WIFI = "2";
    private static final String NET_OTHER = "3";

    /**
     * Every query goes through here: a null context, a missing ConnectivityManager and no active
     * network all come back as null, which every caller treats as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whether the active network is connected. */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork(HiApplication.context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean checkNetwork() {
        return isConnected();
    }

    /** Whether there is an active network that is available (it may still be connecting). */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /** Whether the active, connected network is Wi-Fi. */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork(HiApplication.context);
        // isConnected is checked before the type, so a Wi-Fi network that is still connecting
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "0" no connected network, "1" mobile, "2" Wi-Fi, "3" another kind. */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is present but not yet connected is reported as "0", the same as no
        // network at all.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Example: a connected cellular network has TYPE_MOBILE and gives "1"; an Ethernet network
        // falls to default and gives "3".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return NET_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            default:
                return NET_OTHER;
        }
    }
}
