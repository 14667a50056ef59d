/*
 * Xiaomi push channel over MiPushClient. init registers with the class's app id and key, deinit
 * unregisters, prepare clears shown notifications, and setBadgeCount sets the local notification
 * type to the given value. Each client call is wrapped so exceptions are logged and swallowed.
 */
package com.baidu.hi.net2;

import android.content.Context;

import com.baidu.hi.utils.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

class XiaomiPushManager implements PushChannel {

    /**
     * The id and key are chosen by whether the fixed package string contains "duenergy", so the
     * choice is settled once, when the class loads.
     */
    private static final String appId = "com.baidu.hi".contains("duenergy") ? "MI_APP_ID_DUENERGY_PLACEHOLDER" : "MI_APP_ID_PLACEHOLDER";
    private static final String appKey = "com.baidu.hi".contains("duenergy") ? "MI_APP_KEY_DUENERGY_PLACEHOLDER" : "MI_APP_KEY_PLACEHOLDER";

    private void unregisterPush(Context context) {
        try {
            LogUtil.i("MIPushManager", "unregisterPush:"+ context.toString());
            MiPushClient.unregisterPush(context);
        } catch (Exception e) {
            LogUtil.e("MIPushManager", "unregisterPush", e);
        }
    }

    private void registerPush(Context context, String appId, String appKey) {
        try {
            LogUtil.i("MIPushManager", "registerPush:" + context.toString() + ":" + appId + ":" + appKey);
            MiPushClient.registerPush(context, appId, appKey);
            // After registering, the local notification type is set to 4; setBadgeCount can change
            // it later.
            MiPushClient.setLocalNotificationType(context, 4);
        } catch (Exception e) {
            LogUtil.e("MIPushManager", "registerPush", e);
        }

    }

    @Override
    public void deinit(Context context, String appId) {
        LogUtil.i("MIPushManager", "deinitMIPush context:" + context);
        unregisterPush(context);
    }

    @Override
    public void init(Context context) {
        LogUtil.i("MIPushManager", "initMIPush context:" + context);
        registerPush(context, appId, appKey);
    }


    @Override
    public void prepare(Context context) {
        try {
            LogUtil.i("MIPushManager", "clearNotification:" + context.toString());
            MiPushClient.clearNotification(context);
        } catch (Exception e) {
            LogUtil.e("MIPushManager", "clearNotification", e);
        }
    }

    @Override
    public void setBadgeCount(Context context, int type) {
        try {
            LogUtil.i("MIPushManager", "setNotificationType:" + context.toString() + " type:" + type);
            MiPushClient.setLocalNotificationType(context, type);
        } catch (Exception e) {
            LogUtil.e("MIPushManager", "setNotificationType", e);
        }
    }

}
