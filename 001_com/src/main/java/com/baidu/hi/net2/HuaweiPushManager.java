/*
 * Huawei push channel: init asks PushManager for a token, and deinit deregisters the given appId
 * unless it is null or zero-length; prepare and setBadgeCount do nothing. Each push call is
 * wrapped so any exception is logged and swallowed rather than passed to the caller.
 */
package com.baidu.hi.net2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.huawei.android.pushagent.api.PushManager;

class HuaweiPushManager implements PushChannel {

    private void deregisterToken(Context context , String appId) {
    try {
        LogUtil.i("HWPushManager", "deRequestToken context:" + context.toString() + " token:" + appId);
        // TextUtils.isEmpty treats null and zero-length alike, so neither reaches deregisterToken.
        if(!TextUtils.isEmpty(appId)) {
            PushManager.deregisterToken(context, appId);
        }
    } catch (Exception e) {
        LogUtil.e("HWPushManager", "deRequestToken", e);
    }
}

    private void requestToken(Context context) {
        try {
            LogUtil.i("HWPushManager", "requestToken context:" + context.toString());
            PushManager.requestToken(context);
        } catch (Exception e) {
            LogUtil.e("HWPushManager", "requstToken", e);
        }
    }

    @Override
    public void deinit(Context context, String appId) {
        LogUtil.i("HWPushManager", "deinitHWPusher context:" + context);
        deregisterToken(context, appId);
    }

    @Override
    public void init(Context context) {
        LogUtil.i("HWPushManager", "initHWPusher context:" + context);
        requestToken(context);
    }

    @Override
    public void prepare(Context context) {

    }

    @Override
    public void setBadgeCount(Context context, int type) {

    }
}
