/*
 * Groups device-id lookups as nested classes, each passing its call straight on to DeviceInfo,
 * CuidProvider or ImsiProvider.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The device ids a payment risk check sends; DeviceInfo and ImsiProvider read them.
 */
public class DeviceInfoUtil {

    public static class CuidProvider {
        public static String getCUID(Context context) {
            // The full name is needed: inside this class, plain CuidProvider means the nested
            // class itself, and the call would call itself without end.
            return com.baidu.hi.utils.CuidProvider.getCUID(context);
        }
    }

    public static class ImeiProvider {
        public static String getIMEI(Context context) {
            return DeviceInfo.Imei.getIMEI(context);
        }
    }

    public static class ImsiProvider {
        public static String getIMSI(Context context, boolean operatorFallback) {
            // The full name is needed for the same reason; operatorFallback is passed through
            // unchanged.
            return com.baidu.hi.utils.ImsiProvider.getImsi(context, operatorFallback);
        }
    }

    public static class SimInfoProvider {
        public static String getSimSerialNum(Context context) {
            return DeviceInfo.Sim.getSimId(context);
        }
    }
}
