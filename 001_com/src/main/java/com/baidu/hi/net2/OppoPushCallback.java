package com.baidu.hi.net2;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;
import com.coloros.mcssdk.d.b;
import com.coloros.mcssdk.e.e;

import java.util.List;

/**
 * Handed to the SDK by OppoPushClient.init. Every method logs its result, and only p passes
 * anything on.
 */
class OppoPushCallback implements b {

    @Override
    public void C(int code, int status) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetPushStatus " + code + " " + status);
    }

    @Override
    public void D(int code, int status) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetNotificationStatus " + code + " " + status);
    }

    /**
     * Alias, account and tag lists are ignored here; only the result code is logged.
     */
    @Override
    public void f(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetAliases " + code);
    }

    @Override
    public void fL(int code) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnRegister " + code);
    }

    @Override
    public void g(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetAliases " + code);
    }

    @Override
    public void h(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetAliases " + code);
    }

    @Override
    public void i(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetUserAccounts " + code);
    }

    @Override
    public void j(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetUserAccounts " + code);
    }

    @Override
    public void k(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetUserAccounts " + code);
    }

    @Override
    public void l(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetTags " + code);
    }

    @Override
    public void m(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onUnsetTags " + code);
    }

    @Override
    public void n(int code, List<e> list) {
        LogUtil.i("OPPOPushMessageReceiver", "onGetTags " + code);
    }

    /**
     * The registration id is forwarded to HybridPushManager whatever the code is, so onGetToken
     * also runs for a non-success code.
     */
    @Override
    public void p(int code, String registrationId) {
        LogUtil.i("OPPOPushMessageReceiver", "onRegister " + code + " " + registrationId);
        // Uses the application context, since this callback holds no context of its own.
        HybridPushManager.getInstance().onGetToken(HiApplication.context.getApplicationContext(), registrationId);
    }

    @Override
    public void q(int code, String registrationId) {
        LogUtil.i("OPPOPushMessageReceiver", "onSetPushTime " + code + " " + registrationId);
    }
}
