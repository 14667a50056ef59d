// Stand-in for the location SDK's paths (com.baidu.location.data). The SDK's server can't be had
// here: the server address is the setting "baidu.location.server" (this machine by default), and
// storage is the location service's files folder, none while the service doesn't run.
package com.baidu.location.data;

import android.content.Context;

import com.baidu.location.f_2;

public class LocationUtil {

    public static String getServerUrl() {
        return System.getProperty("baidu.location.server", "http://localhost/");
    }

    public static String getStorageDirectory() {
        Context context = f_2.getServiceContext();
        return context == null ? null : context.getFilesDir().getPath();
    }
}
