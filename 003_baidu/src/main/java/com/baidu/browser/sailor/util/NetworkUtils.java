/*
 * Describes the device's current network as strings for pages and statistics. Every query goes
 * through activeNetwork, which reads the app context from BdSailor and the system connectivity
 * service. A missing context or service is treated as offline, never as an error.
 */
package com.baidu.browser.sailor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.browser.sailor.BdSailor;

/**
 * The network the device is on, as the browser reports it to pages and statistics.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        // Before the app context is set, every query below reports "none" or "".
        Context context = BdSailor.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which the callers treat as
        // offline.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** @return the name of the network's kind ("WIFI", "MOBILE"), or "none" offline */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected is also reported as "none".
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    /** @return the name of the mobile network's kind ("LTE", "UMTS"), or "" when there is none */
    @SuppressWarnings("deprecation")
    public static String getNetworkSubtype() {
        NetworkInfo info = activeNetwork();
        // Unlike the two methods around it, this one does not check isConnected, so a subtype name
        // is returned even for a network that is not connected.
        return info != null && info.getSubtypeName() != null ? info.getSubtypeName() : "";
    }

    /** @return "wifi", "2g", "3g", "4g", "unknown", or "none" offline */
    @SuppressWarnings("deprecation")
    public static String getConnectionType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi is checked before the subtype switch, because the switch keys only on mobile
        // subtypes.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile subtypes are grouped by generation. For example NETWORK_TYPE_HSPA gives "3g" and
        // NETWORK_TYPE_LTE gives "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Any subtype not listed, and any connected type other than Wi-Fi whose subtype is not
            // listed, gives "unknown".
            default:
                return "unknown";
        }
    }

    /** @return the mobile operator's code (MCC and MNC), or "" when there is no SIM */
    public static String getOperatorType() {
        Context context = BdSailor.getInstance().getAppContext();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the service is missing or the SIM operator is null, the result is "" rather than
        // null.
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }
}
