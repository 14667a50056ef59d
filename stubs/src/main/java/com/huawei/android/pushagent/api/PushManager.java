/*
 * Stand-in for the Huawei push agent's PushManager, which can't be had here. There is no Huawei
 * push service on this machine: asking for a token and giving one back do nothing, so no token
 * ever arrives.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void deregisterToken(Context context, String token) {
    }
}
