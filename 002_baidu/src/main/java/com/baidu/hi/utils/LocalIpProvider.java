package com.baidu.hi.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's address on the local Wi-Fi network.
 */
public class LocalIpProvider {

    /** The Wi-Fi address as Android gives it (low byte first), 0 without Wi-Fi. */
    public static int getLocalIp(Context context) {
        // Asks the application context for the Wi-Fi service; a null context, missing service or
        // missing connection info each end in 0.
        WifiManager wifi = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }
}
