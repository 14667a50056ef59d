/*
 * Receives Xiaomi push SDK callbacks, runs the SDK superclass handling first, and logs each event.
 * Two events go on to HybridPushManager: pass-through message content and the id from a successful
 * registration. Each override catches every Exception and only logs it, so nothing thrown by the
 * SDK, the logging or the hand-off reaches the caller.
 */
package com.baidu.hi.net;

import android.content.Context;

import com.baidu.hi.net2.HybridPushManager;
import com.baidu.hi.utils.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushMessageReceiver";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        try {
            super.onCommandResult(context, miPushCommandMessage);
            // A null context or message makes toString throw here, and the catch below turns that
            // into a log entry.
            LogUtil.i(TAG, "MiPushMessageReceiver.onCommandResult: " + context.toString()
                    + ":" + miPushCommandMessage.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onCommandResult", e);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        try {
            super.onNotificationMessageArrived(context, miPushMessage);
            LogUtil.i(TAG, "MiPushMessageReceiver.onNotificationMessageArrived: " + context.toString()
                    + ":" + miPushMessage.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onNotificationMessageArrived", e);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        try {
            super.onNotificationMessageClicked(context, miPushMessage);
            LogUtil.i(TAG, "MiPushMessageReceiver.onNotificationMessageClicked: " + context.toString()
                    + ":" + miPushMessage.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onNotificationMessageClicked", e);
        }
    }

    @Deprecated
    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        try {
            super.onReceiveMessage(context, miPushMessage);
            LogUtil.i(TAG, "MiPushMessageReceiver.onReceiveMessage: " + context.toString()
                    + ":" + miPushMessage.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onReceiveMessage", e);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        try {
            super.onReceivePassThroughMessage(context, miPushMessage);
            LogUtil.i(TAG, "MiPushMessageReceiver.onReceivePassThroughMessage: " + context.toString()
                    + ":" + miPushMessage.toString());
            // Only pass-through messages carry content onward; notification, click and plain
            // receive events are logged and go no further.
            HybridPushManager.getInstance().onPushMessage(context, miPushMessage.getContent());
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onReceivePassThroughMessage", e);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        try {
            super.onReceiveRegisterResult(context, miPushCommandMessage);
            LogUtil.i(TAG, "MiPushMessageReceiver.onReceiveRegisterResult: " + context.toString()
                    + ":" + miPushCommandMessage.toString());
            // Register results without arguments are ignored, because the token is read from the
            // first argument.
            if (miPushCommandMessage.getCommandArguments() != null
                    && miPushCommandMessage.getCommandArguments().size() > 0) {
                String command = miPushCommandMessage.getCommand();
                // Any other command name is ignored here, even when it has arguments.
                if ("register".equals(command)) {
                    long resultCode = miPushCommandMessage.getResultCode();
                    // Only result code 0 leads to a token hand-off; other codes were already
                    // logged above and stop here.
                    if (resultCode == 0) {
                        String regId = miPushCommandMessage.getCommandArguments().get(0);
                        LogUtil.i(TAG, "MiPushMessageReceiver.onReceiveRegisterResult: " + regId);
                        HybridPushManager.getInstance().onGetToken(context.getApplicationContext(), regId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "MiPushMessageReceiver.onReceiveRegisterResult", e);
        }

    }

}
