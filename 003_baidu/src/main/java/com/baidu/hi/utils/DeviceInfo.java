package com.baidu.hi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;

public class DeviceInfo {
    public static class Imei {

        private static String imei = null;
        public static String getIMEI(Context context) {
            if (TextUtils.isEmpty(imei)) {
                synchronized (Imei.class) {
                    if (TextUtils.isEmpty(imei) && context != null) {
                        try {
                            imei = DeviceId.getIMEI(context);
                        } catch (Exception e) {
                            LogUtil.e("DeviceInfo", "getIMEI", e);
                        }
                    }
                }
            }
            if (imei != null) {
                return imei;
            } else {
                return "";
            }
        }
    }

    public static class MacAddress{

        public static String getMacAddress2(Context context) {
            String macAddress;
            if(Build.VERSION.SDK_INT >= 23) {
                macAddress = "02:00:00:00:00:00";
            } else {
                try {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    macAddress = wifi.getConnectionInfo().getMacAddress();
                } catch (Exception e) {
                    LogUtil.e("DeviceInfo", "getMACAddress", e);
                    macAddress = null;
                }
            }
            if (macAddress != null) {
                return macAddress;
            } else {
                return "";
            }
        }

        public static String getMacAddressMd5(Context context) {
            String macAddress;
            if(Build.VERSION.SDK_INT >= 23) {
                // API 23 及以上使用固定值
                macAddress = "0f607264fc6318a92b9e13c65db7cd3c";
            } else {
                try {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String rawMac = wifi.getConnectionInfo().getMacAddress();
                    if (!TextUtils.isEmpty(rawMac)) {
                        macAddress = HashUtil.md5(rawMac);
                    } else {
                        macAddress = null;
                    }
                } catch (Exception e) {
                    LogUtil.e("DeviceInfo", "getMACAddressMD5", e);
                    macAddress = null;
                }
            }
            if (macAddress != null) {
                return macAddress;
            } else {
                return "";
            }
        }
    }
}
