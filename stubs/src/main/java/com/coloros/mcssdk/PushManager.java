/*
 * Stand-in for the OPPO push SDK's PushManager (com.coloros.mcssdk), which can't be had here.
 * No device here has the OPPO push service, so isSupportPush is false and the app never
 * registers; register and unRegister do nothing.
 */
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }

    public void unRegister() {
    }
}
