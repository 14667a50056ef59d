/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which can't be had
 * here. There is no Xiaomi push service on this machine: registering, unregistering and the
 * notification calls do nothing, so no registration id ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void clearNotification(Context context) {
    }

    public static void setLocalNotificationType(Context context, int notifyType) {
    }
}
