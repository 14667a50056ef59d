/*
 * Receives result callbacks from the mcssdk push library for the registration that
 * OppoPushClient.init starts with this callback. Every callback only logs what it receives, except
 * onRegister, which also hands the registration id to HybridPushManager.onGetToken.
 */
package com.baidu.hi.net2;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

class OppoPushCallback implements PushCallback {

    @Override
    public void onGetPushStatus(int code, int status) {
        // Both values are logged unchanged; nothing else is done with them.
        LogUtil.i("OPPOPushMessageReceiver", "onGetPushStatus " + code + " " + status);
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetNotificationStatus " + code + " " + status);
    }

    @Override
    public void onGetAliases(int code, List<SubscribeResult> list) {
        // The alias, account and tag callbacks log only the code, and their SubscribeResult lists
        // are never read.
        LogUtil.i("OPPOPushMessageReceiver", "onGetAliases " + code);
    }

    @Override
    public void onUnRegister(int code) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnRegister " + code);
    }

    @Override
    public void onSetAliases(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetAliases " + code);
    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetAliases " + code);
    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetUserAccounts " + code);
    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetUserAccounts " + code);
    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetUserAccounts " + code);
    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetTags " + code);
    }

    @Override
    public void onUnsetTags(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetTags " + code);
    }

    @Override
    public void onGetTags(int code, List<SubscribeResult> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetTags " + code);
    }

    @Override
    public void onRegister(int code, String registrationId) {
        LogUtil.i("OPPOPushMessageReceiver", "onRegister " + code + " " + registrationId);
        // The application context is passed, and registrationId is forwarded exactly as the
        // library delivered it, with no check for null or empty values.
        HybridPushManager.getInstance().onGetToken(HiApplication.context.getApplicationContext(), registrationId);
    }

    @Override
    public void onSetPushTime(int code, String registrationId) {
        // Logs only; the id received here is not forwarded the way onRegister forwards its id.
        LogUtil.i("OPPOPushMessageReceiver", "onSetPushTime " + code + " " + registrationId);
    }
}
