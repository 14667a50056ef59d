// Stand-in for the mini-pay SDK's connection helper (com.baidu.android.minipay.utils
// .RestConnectManager): the network type and the system's HTTP proxy, from Android's own settings.
package com.baidu.android.minipay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RestConnectManager {
    /** "wifi", "mobile" or "" when not connected. */
    public String mNetType = "";
    private final String proxyHost;
    private final String proxyPort;

    public RestConnectManager(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            mNetType = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
    }

    public String getProxy() {
        return proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }
}
