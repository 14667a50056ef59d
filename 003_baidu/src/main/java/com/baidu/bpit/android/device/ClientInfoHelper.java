/*
 * Collects device, OS, network and app facts for an Android client as strings, each static method
 * reading one value straight from platform services, `Build` fields or reflection. Many lookups
 * turn a failure into a fallback value (an empty string, `UNKNOWN` or null) instead of throwing.
 * The only shared mutable state is the cached MAC address, which `getMacAddress` fills and
 * `getMacAddressForced` reuses between retries. `TestConfigs` short-circuits the device-id
 * methods: Robolectric runs get a fixed id, and the `TEST` flag makes the `DeviceId` lookup return
 * null.
 */
package com.baidu.bpit.android.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.android.common.util.DeviceId;
import com.baidu.bpit.android.utils.TestConfigs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;

import org.json.JSONObject;

public final class ClientInfoHelper {

    /**
     * Returned by `getAppVersion` and `getHostName` when their lookup fails.
     */
    public static final String UNKNOWN    = "unknown";
    public static final String TAG        = "ClientInfoHelper";

    /**
     * Counts as cached only when non-empty, so a null or empty read makes the next `getMacAddress`
     * call query `WifiManager` again.
     */
    private static String cachedMacAddress;

    /**
     * These three values are only read in this class, through their getters; no code here assigns
     * them.
     */
    private static String countryCode     = "86";
    private static String clientVersion   = "0.1";

    private static String deviceType      = "cuid";

    /**
     * Any exception, and a null or empty result, becomes "", so callers never get null.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Reads every declared static field of `Build` by reflection into a JSON object of name to
     * `String.valueOf(value)`. A null field therefore appears as the text "null". A field whose
     * read throws is left out silently.
     */
    public static String getAndroidOSBuildInfo() {
        JSONObject json = new JSONObject();
        Field[] fields = Build.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            try {
                Object obj = fields[i].get(null);
                String value = String.valueOf(obj);
                json.put(fields[i].getName(), value);
            } catch (Exception e) {

            }
        }
        return json.toString();
    }

    /**
     * Falls back to `UNKNOWN` only when the package lookup throws `NameNotFoundException`.
     */
    public static String getAppVersion(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            versionName = UNKNOWN;
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns null whenever `TestConfigs.TEST` is set; otherwise the result is whatever
     * `DeviceId.getDeviceID` yields.
     */
    public static String getBaiduDeviceId(Context context) {
        if (TestConfigs.TEST) {
            return null;
        }
        return DeviceId.getDeviceID(context);
    }

    public static String getClientOs() {
        return "android";
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    /**
     * Under Robolectric this returns "testDevice". Otherwise it returns the "sdid-"-prefixed,
     * lower-cased value from `getSecureDeviceId`, which can be null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (TestConfigs.isRoboUnitTest()) {
            deviceId = "testDevice";
        } else {
            deviceId = getSecureDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Unlike `getDeviceId`, the native value is passed through with no prefix, no lower-casing and
     * no exception handling.
     */
    public static String getDeviceIdVer1(Context context) {
        String deviceId = "";
        if (TestConfigs.isRoboUnitTest()) {
            deviceId = "testDevice";
        } else {
            deviceId = getSecureDeviceIdNativeVer1(context);
        }
        return deviceId;
    }

    /**
     * Returns the first IPv4, non-loopback address found on an interface that is up, not loopback
     * and not virtual, in enumeration order. It returns null when none qualifies or a
     * `SocketException` occurs.
     */
    public static String getDeviceIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration =
                    NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()
                        && !networkInterface.isVirtual()) {
                    Enumeration<InetAddress> inetAddressEnumeration =
                            networkInterface.getInetAddresses();
                    while (inetAddressEnumeration.hasMoreElements()) {
                        InetAddress inetAddress = inetAddressEnumeration.nextElement();
                        if (!inetAddress.isLoopbackAddress() &&
                                (inetAddress instanceof Inet4Address)) {
                            String address = inetAddress.getHostAddress();
                            Log.d(TAG, "getDeviceIp found ip " + address);
                            return address;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    /**
     * Calls the hidden static `Build.getString("net.hostname")` through reflection. Any failure,
     * including a missing method or a null result hitting `toString`, gives `UNKNOWN`.
     */
    public static String getHostName() {
        // Do hacks to get the host name out of the android phone.
        String hostName;
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            hostName = getString.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {
            hostName = UNKNOWN;
        }
        return hostName;
    }

    /**
     * Any exception, such as a `SecurityException` when the phone-state permission is missing,
     * leaves "", and a null id is also mapped to "".
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    /**
     * Reads the MAC through `WifiManager` only when the cache is null or empty, then stores
     * whatever comes back, including null.
     */
    public static String getMacAddress(Context context) {
        if (TextUtils.isEmpty(cachedMacAddress)) {
            WifiManager wifi =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            cachedMacAddress = wifi.getConnectionInfo().getMacAddress();
        }
        return cachedMacAddress;
    }

    /**
     * Blocks the calling thread: each retry switches Wi-Fi on and sleeps 500 ms, so three failed
     * tries take about 1.5 s before null is returned.
     */
    public static String getMacAddressForced(Context context) {
        String macAddress = null;
        int retryCount = 3;
        macAddress = getMacAddress(context);
        WifiManager wifi =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only null triggers a retry; an empty string ends the loop at once.
        while (macAddress == null && retryCount > 0) {
            wifi.setWifiEnabled(true);
            SystemClock.sleep(500);
            macAddress = getMacAddress(context);
            retryCount--;
        }
        return macAddress;
    }

    /**
     * Unlike `getIMEI`, this has no exception handling, so a failing `TelephonyManager` call
     * propagates to the caller.
     */
    public static String getOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String op = telManager.getSimOperator(); // sim operator code
        return op;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String opeName = telManager.getSimOperatorName(); // sim operator name
        return opeName;
    }

    public static String getOsPlatformName() {
        return "android";
    }

    /**
     * Appending "" turns the int into its decimal text, e.g. API 28 becomes "28".
     */
    public static String getOsVersionCode() {
        return android.os.Build.VERSION.SDK_INT + "";
    }

    public static String getOsVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Reports full-display pixels as "WxH". On API 17+ it uses `getRealMetrics`. On 14 to 16 it
     * calls the raw-size getters by reflection, and falls back to `getWidth`/`getHeight` if
     * reflection throws. Older levels use `getWidth`/`getHeight` directly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getResolution(Context context) {
        String resolution;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int realWidth;
        int realHeight;

        if (Build.VERSION.SDK_INT >= 17) {
            // new pleasant way to get real metrics
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            // reflection for this weird in-between time
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer)mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }

        } else {
            // This should be close, as lower API devices should not have window navigation bars
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        // Width always comes first, so 1080 by 1920 becomes "1080x1920"; both values follow the
        // display's current orientation.
        resolution = "" + realWidth + "x" + realHeight;
        return resolution;
    }

    /**
     * Exceptions from the native lookup become null, and a null id is returned as null rather than
     * prefixed.
     */
    @Nullable
    private static String getSecureDeviceId(Context context) {
        String nativeDeviceId;
        try {
            nativeDeviceId = getSecureDeviceIdNative(context);
        } catch (Exception e) {
            nativeDeviceId = null;
            e.printStackTrace();
        }
        if (nativeDeviceId == null) {
            return null;
        }
        // For a native value "AbC" this returns "sdid-abc".
        return "sdid-" + nativeDeviceId.toLowerCase();
    }

    @Nullable
    private static String getSecureDeviceIdNative(Context context) {
        // TODO: do real implementation after binding to so lib.
        return "abc";
    }

    @Nullable
    private static String getSecureDeviceIdNativeVer1(Context context) {
        // TODO: do real implementation after binding to so lib.
        return "abc";
    }

    /**
     * Joins manufacturer and model with one space, so a model string that already starts with the
     * brand shows it twice.
     */
    public static String getVendorModel() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Returns null when `ACCESS_WIFI_STATE` is denied. Otherwise it turns the int address from
     * `WifiInfo` into dotted text.
     */
    @Nullable
    public static String getWifiInetAddress(Context context) {
        int permCheck = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (permCheck == PackageManager.PERMISSION_DENIED) {
            Log.e("DeviceHelper", "Unable to get host address. You probably need " +
                    "android.permission.ACCESS_WIFI_STATE permission.");
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int ip = wifiInfo.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }
        // `toByteArray` gives the minimal two's-complement form, so the array is not always 4
        // bytes long. For example, an int of 0 gives a single byte.
        byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

        String ipAddress;
        try {
            // `getByAddress` accepts only 4- or 16-byte arrays; any other length throws
            // `UnknownHostException` and the method returns null.
            ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            Log.e("WIFIIP", "Unable to get host address.");
            ipAddress = null;
        }
        return ipAddress;
    }

}
