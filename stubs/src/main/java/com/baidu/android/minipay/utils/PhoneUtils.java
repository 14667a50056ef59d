// Stand-in for the mini-pay SDK's device helper (com.baidu.android.minipay.utils.PhoneUtils): the
// device id of the common library's stand-in and a user-agent made from the device and system.
package com.baidu.android.minipay.utils;

import android.content.Context;
import android.os.Build;

import com.baidu.android.common.util.DeviceId;

public class PhoneUtils {

    public static String getCUID(Context context) {
        return DeviceId.getDeviceID(context);
    }

    public static String getUA(Context context) {
        return Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }
}
