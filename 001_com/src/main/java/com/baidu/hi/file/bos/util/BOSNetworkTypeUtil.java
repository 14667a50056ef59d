/*
 * Classifies the device's active network as Wi-Fi or a 2G, 3G or 4G mobile generation, and reports
 * whether an active network is available. Both methods read the active NetworkInfo from the system
 * ConnectivityManager and share no state. getNetworkType maps the network type and mobile subtype
 * to the nested enum, while isNetworkConnected only checks availability.
 */
package com.baidu.hi.file.bos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 百度文件服务网络类型
 */
public class BOSNetworkTypeUtil {
    /**
     * 网络类型
     */
    public enum NETWORK_TYPE {
        TYPE_WIFI,
        TYPE_4G,
        TYPE_3G,
        TYPE_2G,
        TYPE_UNKNOW
    }

    /**
     * 获取网络类型
     */
    public static NETWORK_TYPE getNetworkType(Context context) {
        // Unlike isNetworkConnected, this method calls context without a null check, so callers
        // must pass a non-null context.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();
            // A mobile subtype outside the sets listed below falls out of these branches and ends
            // at TYPE_UNKNOW. Network types other than mobile and Wi-Fi end there too.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = activeNetInfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    return NETWORK_TYPE.TYPE_2G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    return NETWORK_TYPE.TYPE_3G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return NETWORK_TYPE.TYPE_4G;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE.TYPE_WIFI;
            }
        }
        return NETWORK_TYPE.TYPE_UNKNOW;
    }

    /**
     * 判断网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            // This reports availability rather than an established connection. A missing manager
            // or no active network yields false.
            return networkInfo == null ? false : networkInfo.isAvailable();
        }
        return false;
    }
}
