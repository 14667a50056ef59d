/*
 * Static helpers that read Android's connectivity, telephony and Wi-Fi services to say whether the
 * device is online, what kind of link it uses, and which Wi-Fi name or SIM operator it is on. Some
 * methods use the application-wide HiApplication.context and others take a Context argument. No
 * state is kept, so each call queries the system services afresh. Link kind is worked out in
 * stages: getNetType turns the active NetworkInfo into a radio name, getNetworkCategory folds that
 * into a group, and getNetworkTypeCode maps the group to a number. The methods at the end only
 * forward to these.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.HolyCardLogic;

/**
 * Description: 网络工具类
 */

public class NetworkUtil {
    public static boolean isWifiConnected() {
        // Only the active network is checked, so a Wi-Fi link that is up but not the default route
        // gives false.
        NetworkInfo mWiFiNetworkInfo = getActiveNetworkInfo();
        if (mWiFiNetworkInfo != null) {
            if (mWiFiNetworkInfo.isConnected()) {
                // Android reports "WIFI" as the type name of Wi-Fi networks, so this string
                // compare picks them out.
                if (mWiFiNetworkInfo.getTypeName().equals("WIFI")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMobileNetworkAvailable() {
        final ConnectivityManager connectivity = (ConnectivityManager) HiApplication
                .context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This asks about the mobile network itself rather than the active one, so it can return
        // true while Wi-Fi is the active link.
        NetworkInfo mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (null != mobileNetworkInfo) {
            // isAvailable means the network could be used, not that it is connected.
            if (mobileNetworkInfo.isAvailable()) {
                return true;
            }
        }
        return false;

    }

    private static NetworkInfo getActiveNetworkInfo() {
        final ConnectivityManager connectivity = (ConnectivityManager) HiApplication
                .context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, and callers test for that.
        return connectivity.getActiveNetworkInfo();
    }

    // 是否存在wifi或网络可用
    public static boolean isActiveNetworkConnected() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) HiApplication.context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Requires both isConnected and the CONNECTED state before answering true.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(NetworkUtil.class.getSimpleName(), "",
                    e);
        }
        return false;
    }

    public static boolean checkNetworkWithToast() {
        // Uses the application context, so callers need no Context and can call this from
        // anywhere.
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取当前网络类型和子类
     */
    public static String getNetworkTypeAndSubtype(Context context) {
        if (context != null) {
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int networkType = networkInfo.getType();
                int subType = networkInfo.getSubtype();

                // Joins the raw integer type and subtype, so an LTE mobile link gives "0_13" and
                // Wi-Fi gives "1_" plus its subtype.
                String networkTypeAndSubtype = Integer.toString(networkType) + "_"
                        + Integer.toString(subType);

                return networkTypeAndSubtype;
            }
        }
        // Returned when there is no context or no active network.
        return "-1_-1";
    }

    // 获取运营商信息
    public static String getSimOperator(Context context) {
        if (context != null) {
            TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                // Gives the operator code of the SIM, as reported by TelephonyManager.
                return telManager.getSimOperator();
            }
        }
        // Returned when there is no context or no telephony service.
        return "00000";
    }

    /**
     * 获取当前网络类型值
     */
    public static int getNetworkTypeCode(Context context) {
        final String majorNetworkCategory = getNetworkCategory(context);

        if ("UNAVAILABLE".equals(majorNetworkCategory)) {
            return 0;
        } else if ("WIFI".equals(majorNetworkCategory)) {
            return 1;
        } else if (HolyCardLogic.getInstance().isFree()) {
            return 7;
        } else if ("2G".equals(majorNetworkCategory)) {
            return 2;
        } else if ("3G".equals(majorNetworkCategory)) {
            return 3;
        } else if ("4G".equals(majorNetworkCategory)) {
            return 4;
        } else if ("WAP".equals(majorNetworkCategory)) {
            return 5;
        } else if ("NET".equals(majorNetworkCategory)) {
            return 6;
        } else if ("UNKNOWN".equals(majorNetworkCategory)) {
            // UNKNOWN and any unmatched string both give -1.
            return -1;
        } else {
            return -1;
        }
    }

    public static String getNetworkCategory(Context context) {
        String networkSubType = getNetType(context);

        String networkCategory = "";

        // Each radio name from getNetType falls into exactly one group. Values that match none of
        // the lists, such as UNKNOWN, reach the proxy test.
        if ("UNAVAILABLE".equals(networkSubType)) {
            networkCategory = "UNAVAILABLE";
        } else if ("NET".equals(networkSubType)) {
            networkCategory = "NET";
        } else if ("WIFI".equals(networkSubType)) {
            networkCategory = "WIFI";
        } else if ("LTE".equals(networkSubType)) {
            networkCategory = "4G";
        } else if ("UMTS".equals(networkSubType)
                || "EVDO0".equals(networkSubType)
                || "EVDOA".equals(networkSubType)
                || "EVDOB".equals(networkSubType)
                || "HSDPA".equals(networkSubType)
                || "HSPA".equals(networkSubType)
                || "HSUPA".equals(networkSubType)
                || "EHRPD".equals(networkSubType)
                || "HSPAP".equals(networkSubType)) {
            networkCategory = "3G";
        } else if ("GPRS".equals(networkSubType)
                || "CDMA".equals(networkSubType)
                || "EDGE".equals(networkSubType)
                || "IDEN".equals(networkSubType)
                || "1xRTT".equals(networkSubType)) {
            networkCategory = "2G";
        } else if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
            networkCategory = "WAP";
        } else {
            networkCategory = "UNKNOWN";
        }
        return networkCategory;
    }

    /**
     * 获取当前连接wifi的ssid
     */
    public static String getWifiSsid(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null == wifiMgr) {
                return "";
            }
            final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            // Android wraps a readable SSID in double quotes, so the first and last characters are
            // cut: "Office" in quotes becomes Office. A null or too-short SSID throws, and the
            // catch turns that into "".
            return wifiInfo.getSSID().substring(1,
                    wifiInfo.getSSID().length() - 1);
        } catch (Exception e) {
            LogUtil.e("NetworkUtil", "getWifiNetName: ", e);
            return "";
        }
    }

    public static String getWifiStatusFlag(Context context) {
        if (context != null) {
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                // The flag reads "0" when the active network is Wi-Fi. Every other case, including
                // a null context or no active network, gives "1".
                return "0";
            }
        }
        return "1";
    }

    public static String getNetType(Context context) {
        final ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        String netTyString = "UNAVAILABLE";

        // A network that is present but not available or not connected is reported as UNAVAILABLE.
        if (networkInfo != null && (!networkInfo.isAvailable() || !networkInfo.isConnected())) {
            netTyString = "UNAVAILABLE";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netTyString = "WIFI";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netTyString = "NET";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Each radio subtype maps to its own name, and getNetworkCategory later groups these
            // names into 2G, 3G or 4G.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netTyString = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netTyString = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netTyString = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netTyString = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netTyString = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netTyString = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netTyString = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netTyString = "EVDOB";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netTyString = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netTyString = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netTyString = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netTyString = "EHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netTyString = "HSPAP";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netTyString = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netTyString = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    netTyString = "UNKNOWN";
                    break;
                default:
                    netTyString = "UNKNOWN";
                    break;
            }
        } else {
            // Reached both for network types other than Wi-Fi, Ethernet and mobile and when there
            // is no active network at all, since every branch above needs networkInfo to be
            // non-null. So having no network gives UNKNOWN, not UNAVAILABLE.
            netTyString = "UNKNOWN";
        }

        return netTyString;
    }

    /**
     * 当前网络是否已连接
     *
     * @return 是/否
     */
    public static boolean isConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        // A null active network means no link, so the result is false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 当前网络是否可用
     *
     * @param context 上下文
     * @return 是/否
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Answers with isAvailable, not isConnected, so a network that is usable but still
                // connecting counts as true.
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    // The forms the callers use, each one of the above.

    public static boolean isNetworkAvailable() {
        // Same answer as isConnected.
        return isConnected();
    }

    /** Whether connected; when not, the network failure toast is shown. */
    public static boolean checkNetwork() {
        return checkNetworkWithToast();
    }

    public static boolean isWifi() {
        // Same as isWifiConnected, so only an active and connected Wi-Fi link counts.
        return isWifiConnected();
    }

    public static boolean isMobileNetwork() {
        // Same as isMobileNetworkAvailable, which checks the mobile network whether or not it is
        // the active one.
        return isMobileNetworkAvailable();
    }

    /** The network's group: "WIFI", "2G", "3G", "4G", "NET", "WAP", "UNKNOWN" or "UNAVAILABLE". */
    public static String getNetworkType(Context context) {
        return getNetworkCategory(context);
    }

    /**
     * Returns the same group string as getNetworkCategory.
     */
    public static String getNetworkInfo(Context context) {
        return getNetworkCategory(context);
    }

    public static String getNetworkTypeName(Context context) {
        // Returns the same group string as getNetworkCategory.
        return getNetworkCategory(context);
    }

    /** One key per network the device is on: the group and the Wi-Fi name or the operator. */
    public static String getNetworkKey(Context context) {
        String category = getNetworkCategory(context);
        // Wi-Fi gives, for example, "WIFI:Office". Every other group, including UNAVAILABLE, is
        // joined with the SIM operator code. When the SSID cannot be read, the key ends in an
        // empty string after the colon.
        return category + ":" + ("WIFI".equals(category) ? getWifiSsid(context) : getSimOperator(context));
    }

    public static int getScreenWidth(Context context) {
        // Gives the width in pixels from the current display metrics, so the value changes when
        // the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
