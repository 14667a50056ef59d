/*
 * Stand-in for the Baidu Android common library's CommonParam, which can't be had here: the CUID,
 * the device id with the IMEI reversed after a "|" ("0" where there is no IMEI).
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.text.TextUtils;

public final class CommonParam {

    private CommonParam() {
    }

    public static String getCUID(Context context) {
        String imei = DeviceId.getIMEI(context);
        String tail = TextUtils.isEmpty(imei) ? "0" : new StringBuilder(imei).reverse().toString();
        return DeviceId.getDeviceID(context) + "|" + tail;
    }
}
