/*
 * Reads the SIM's subscriber id through TelephonyManager, can fall back to the SIM operator code,
 * and never returns null.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The SIM's subscriber id (IMSI), whose first five digits name the operator.
 */
public class ImsiProvider {

    /**
     * The IMSI; where it can't be read (no permission), with operatorFallback the SIM operator's
     * code (the same first five digits) instead; else "".
     */
    public static String getImsi(Context context, boolean operatorFallback) {
        // A null context or a missing telephony service gives "" at once.
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String imsi = null;
        try {
            // Reading the id without the phone state permission throws SecurityException, which is
            // treated as having no id.
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            imsi = null;
        }
        // The fallback is used only for a null or empty id, and a null operator code still ends up
        // as "".
        if (TextUtils.isEmpty(imsi) && operatorFallback) {
            imsi = tm.getSimOperator();
        }
        return imsi == null ? "" : imsi;
    }
}
