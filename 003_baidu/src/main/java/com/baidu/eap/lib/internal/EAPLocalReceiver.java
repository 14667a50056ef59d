/*
 * Bridges login state to in-process broadcasts. As a SessionListener it publishes DID_LOGIN and
 * DID_LOGOUT intents through LocalBroadcastManager, carrying the account and, for logout, the
 * reason. As a BroadcastReceiver it logs those same two actions once the SDK is initialized.
 */
package com.baidu.eap.lib.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.SessionListener;
import com.baidu.eap.lib.b.Logger;

public class EAPLocalReceiver extends BroadcastReceiver implements SessionListener {
    private static final String TAG = EAPLocalReceiver.class.getSimpleName();

    @Override
    public void notifyLogout(Context context, String account, String reason) {
        // The account extra is null when clearSession ran without a valid stored session.
        Intent intent = new Intent("com.baidu.eap.action.DID_LOGOUT");
        intent.putExtra("account", account);
        intent.putExtra("reason", reason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void notifyLogin(Context context, String account) {
        Intent intent = new Intent("com.baidu.eap.action.DID_LOGIN");
        intent.putExtra("account", account);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before SDK initialization every incoming broadcast is ignored.
        if (AuthSdk.isInit() == false) {
            return;
        }

        if ("com.baidu.eap.action.DID_LOGOUT".equals(intent.getAction())) {
            Logger.info("local logged out");
        } else if ("com.baidu.eap.action.DID_LOGIN".equals(intent.getAction())) {
            Logger.info("local logged in");
        }
    }
}
