/*
 * Builds a client ID by joining the device ID and the reversed IMEI with "|"; the two public URL
 * fields start empty and any code may reassign them.
 */
package com.baidu.speech.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;

public class CommonParam {
  private static final boolean DEBUG = false;
  private static final String TAG = CommonParam.class.getSimpleName();

  public static String REQUEST_URL = "";
  public static String AGENT_URL = "";

  /**
   * get cuid
   * 
   * @return device id + "|" + reversed IMEI ("0" if unavailable)
   */
  public static String getCUID(Context context) {
    final String devid = getDevId(context);
    String mac = DeviceId.getIMEI(context);
    // A null or empty IMEI falls back to "0", so the suffix is never empty; an IMEI of "123" gives
    // "devid|321".
    if (TextUtils.isEmpty(mac)) {
      mac = "0";
    }

    StringBuffer buffer = new StringBuffer(mac);
    buffer = buffer.reverse();
    mac = buffer.toString();

    return devid + "|" + mac;
  }

  /**
   * get device id
   */
  private static String getDevId(Context context) {
    return DeviceId.getDeviceID(context);
  }
}
