/*
 * Push channel backed by the mcssdk library. init registers the app with the library using
 * credentials fixed at class load, and deinit unregisters it; both act only when the library
 * reports push support on the device. prepare and setBadgeCount do nothing.
 */
package com.baidu.hi.net2;

import android.content.Context;

import com.baidu.hi.utils.LogUtil;

public class OppoPushClient implements PushChannel {

    /**
     * Both values are resolved once when the class loads, each helper choosing between two values
     * by checking whether a fixed package-name string contains "duenergy".
     */
    private static final String appId = getAppId();
    private static final String appKey = getAppKey();

    private static String getAppId() {
        if ("com.baidu.hi".contains("duenergy")) {
            return "OPPO_APP_KEY_PLACEHOLDER_A";
        }
        return "OPPO_APP_KEY_PLACEHOLDER_B";
    }

    private static String getAppKey() {
        if ("com.baidu.hi".contains("duenergy")) {
            return "OPPO_APP_SECRET_PLACEHOLDER_A";
        }
        return "OPPO_APP_SECRET_PLACEHOLDER_B";
    }

    @Override
    public void prepare(Context context) {

    }

    @Override
    public void init(Context context) {
        if (com.coloros.mcssdk.PushManager.isSupportPush(context)) {
            LogUtil.i("OPPOPushManager", "initOPPOPusher context:" + context);
            com.coloros.mcssdk.PushManager.getInstance().register(context.getApplicationContext(), appId, appKey, new OppoPushCallback());
        }
    }

    @Override
    public void deinit(Context context, String token) {
        // unRegister takes no arguments, so the token parameter is ignored.
        if (com.coloros.mcssdk.PushManager.isSupportPush(context)) {
            LogUtil.i("OPPOPushManager", "deinitOPPOPusher context:" + context);
            com.coloros.mcssdk.PushManager.getInstance().unRegister();
        }
    }

    @Override
    public void setBadgeCount(Context context, int count) {
    }
}
