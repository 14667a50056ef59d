/*
 * Gives the client id sent with server requests, taken as is from DeviceInfo.DeviceId.getDeviceId.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The device's client id for server requests: its device id (DeviceInfo).
 */
public class CuidProvider {

    public static String getCUID(Context context) {
        return DeviceInfo.DeviceId.getDeviceId(context);
    }
}
