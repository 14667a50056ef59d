/*
 * Queries the platform for free memory and call state, using the application context when none is
 * supplied.
 */
package com.baidu.hi.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.hi.HiApplication;

public class SystemStatus {
    
    /**
     * 获取当前可用内存 (MB)
     */

    public static int getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) HiApplication.context.getSystemService(
                Context.ACTIVITY_SERVICE);
        MemoryInfo outInfo = new MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        long avaialMemory = outInfo.availMem;
        // availMem is in bytes; two integer divisions give whole megabytes, e.g. 1,610,612,736
        // bytes becomes 1536.
        return (int) (avaialMemory / 1024 / 1024);
    }

    public static boolean isInCall(Context context) {
        if (context == null) {
            // A null context falls back to the HiApplication application context.
            context = HiApplication.getInstance().getApplicationContext();
        }
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr == null) {
                return false;
            }

            int state = mgr.getCallState();
            // Ringing and off-hook both count as in a call; a missing TelephonyManager or any
            // exception yields false.
            if (TelephonyManager.CALL_STATE_IDLE != state) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e("", "Exception", e);
        }

        return false;
    }
}
