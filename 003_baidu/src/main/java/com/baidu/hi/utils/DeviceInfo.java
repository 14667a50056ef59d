/*
 * Static lookups of device and app facts, grouped into small nested classes. Each lookup turns a
 * missing value into an empty string where its code checks for null. The IMEI is fetched once and
 * cached. DeviceId falls back to the Android id when there is no IMEI. The hash helpers pass
 * concatenated strings to HashUtil.md5. The MAC helpers return fixed values from API level 23 on,
 * without asking WifiManager.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;


public class DeviceInfo {
    public static class Imei {

        /**
         * Shared by every caller; only a non-empty value stays cached.
         */
        private static String imei = null;
        public static String getIMEI(Context context) {
            if (TextUtils.isEmpty(imei)) {
                synchronized (Imei.class) {
                    // A null context or a failed lookup leaves imei empty, so the next call tries
                    // again instead of keeping the failure.
                    if (TextUtils.isEmpty(imei) && context != null) {
                        try {
                            imei = com.baidu.android.common.util.DeviceId.getIMEI(context);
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

        public static String getMacAddress(Context context) {
            String macAddress;
            // From API 23 this returns a fixed value, and WifiManager is never touched.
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
            // The fixed hex string is returned as it stands and is not hashed here.
            if(Build.VERSION.SDK_INT >= 23) {
                // API 23 及以上使用固定值
                macAddress = "0f607264fc6318a92b9e13c65db7cd3c";
            } else {
                try {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String rawMac = wifi.getConnectionInfo().getMacAddress();
                    // An empty or null MAC gives "" rather than the hash of an empty string.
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

    // The device facts the login and notification code asks for.

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getImei(Context context) {
        return Imei.getIMEI(context);
    }

    /** The SIM card's hash for one user: md5 of its serial, the account and the uid. */
    public static String hashSim(Context context, String simSerial, String account, String uid) {
        // Parts are joined with no separator, so serial "12", account "3" and uid "4" hash the
        // same text, "1234", as serial "1", account "23" and uid "4"; a null part becomes the text
        // "null". The context is not used.
        return HashUtil.md5(simSerial + account + uid);
    }

    /** The user's device id hash: md5 of the plain id and the account. */
    public static String hashUuid(Context context, String plainUuid, String account) {
        // The context is not used; a null id or account becomes the text "null" before hashing.
        return HashUtil.md5(plainUuid + account);
    }

    public static class Cpu {
        public static String getCpuInfo() {
            return Build.HARDWARE;
        }
    }

    public static class Brand {
        public static String getBrand() {
            return Build.BRAND;
        }
    }

    public static class Model {
        public static String getModel() {
            return Build.MODEL;
        }
    }

    public static class OsName {
        public static String getOsName() {
            return "Android";
        }
    }

    public static class OsVersion {
        public static String getVersion() {
            return Build.VERSION.RELEASE;
        }
    }

    public static class SdkVersion {
        public static String getSDKVersion() {
            return String.valueOf(Build.VERSION.SDK_INT);
        }
    }

    /** The device id: the IMEI, or the Android id where there is none. */
    public static class DeviceId {
        public static String getDeviceId(Context context) {
            String imei = Imei.getIMEI(context);
            // Can still be "" when the device reports neither an IMEI nor an Android id.
            return TextUtils.isEmpty(imei) ? Identity.getId(context) : imei;
        }
    }

    public static class DeviceIdHash {
        /** The md5 of the id in hex, upper case when asked. */
        public static String hash(String deviceId, boolean upperCase) {
            // A null id is hashed as the empty string.
            String md5 = HashUtil.md5(deviceId == null ? "" : deviceId);
            // Locale.US gives the same upper-case letters whatever the device language is.
            return upperCase ? md5.toUpperCase(java.util.Locale.US) : md5;
        }
    }

    public static class Identity {
        public static String getId(Context context) {
            // A null context gives "" without a lookup.
            String id = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
    }

    public static class Sim {
        /** The SIM serial, "" without the permission or a card. */
        public static String getSimId(Context context) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String serial = tm == null ? null : tm.getSimSerialNumber();
                return serial == null ? "" : serial;
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    public static class Carrier {
        public static String getCarrier(Context context) {
            // Unlike getSimId, this does not catch a SecurityException.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        }
    }

    public static class AppInfoUtil {
        public static String getAppVersion(Context context) {
            return PackageInfoUtil.getVersionName(context);
        }
    }
}
