/*
 * Tracks package installs and removals on the device and passes each one to EappLogic as a state
 * change for the matching app. A single static receiver is registered against the application
 * context by register and released by unregister, so those two calls must be paired. Broadcasts
 * are ignored while no account is logged in.
 */
package com.baidu.hi.eapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.utils.LogUtil;

/**
 * 安装应用程序的广播
 */
public class EappInstallationBroadcastReceiver extends BroadcastReceiver {
    
    private static EappInstallationBroadcastReceiver instance;

    /**
     * register
     */
    public static void register() {
        // Registering only when no instance exists keeps repeated calls from adding a second
        // receiver. If the context is still null, nothing is registered and a later call can
        // retry.
        if (HiApplication.context != null && instance == null) {
            instance = new EappInstallationBroadcastReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a "package:" URI, so without this scheme the filter would
            // match none of them.
            intentFilter.addDataScheme("package");
            HiApplication.context.registerReceiver(instance, intentFilter);
        }
    }

    /**
     * unregister
     */
    public static void unregister() {
        if (HiApplication.context != null && instance != null) {
            HiApplication.context.unregisterReceiver(instance);
            instance = null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (AccountManager.getInstance().getCurrentAccount() == null
                || TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccountName())) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        LogUtil.d("installation", "eapp installation----package--->"
                + intent.getDataString());
        // The data string has the form "package:com.example.app", so the part after the colon is
        // the package name.
        final String packageName = intent.getDataString().split(":")[1];
        // 忽略本应用自身
        if (packageName.equals("com.baidu.hi")) {
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 应用已经被删除
            EappLogic.getInstance().updateEappState(packageName, 1);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 应用已经添加到了手机
            EappLogic.getInstance().updateEappState(packageName, 5);
        }
    }
}
