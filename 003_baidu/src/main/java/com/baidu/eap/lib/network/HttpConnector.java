/*
 * Hands out one lazily created shared instance that opens HTTP connections with fixed timeouts.
 */
package com.baidu.eap.lib.network;

import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {
    volatile static HttpConnector instance;

    public static HttpConnector getInstance() {
        if(instance == null)
            instance = new HttpConnector();
        return instance;
    }

    private void disableKeepAliveOnOldSdk() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Sets a process-wide property, so keep-alive stays off for every later connection on
            // such devices.
            System.setProperty("http.keepAlive", "false");
        }
    }

    public HttpURLConnection openConnection(String urlStr) throws IOException {
        disableKeepAliveOnOldSdk();
        URL url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 10 seconds and each read up to 15 before a
        // SocketTimeoutException.
        urlConn.setConnectTimeout(10000);
        urlConn.setReadTimeout(15000);
        return urlConn;
    }

}
