/*
 * Receives callbacks from the Huawei push agent and logs each one. Pass-through payloads and newly
 * issued tokens go to the HybridPushManager singleton, which handles the message or registers the
 * device. The event callback and the onPushMsg variant that takes a String only log and then hand
 * over to the base receiver.
 */
package com.baidu.hi.net2;

import android.content.Context;
import android.os.Bundle;

import com.baidu.hi.utils.LogUtil;
import com.huawei.android.pushagent.PushReceiver.Event;
import com.huawei.android.pushagent.api.PushEventReceiver;

/**
 * huawei push receiver
 */

//Todo who is consumer of this receiver.
public class HWPushReceiver extends PushEventReceiver {

    /**
     * 收到Push通道状态信息时触发此方法
     */
    @Override
    public void onEvent(final Context context, final Event event, final Bundle extras) {
        // Logging has its own try, so a null extras bundle or a logging error cannot stop the base
        // class's onEvent call below.
        try {
            String logMsg = "onEvent:" + extras.getString("pushMsg type:" + event);

            LogUtil.i("HWPushReceiver", "HWPushReceiver.onEvent:" + logMsg);
        } catch (Exception e) {
            LogUtil.e("HWPushReceiver", "HWPushReceiver.onEvent", e);
        }

        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushMsg(final Context context, final byte[] msg, final String extras) {
        try {
            // If the array is null this throws and is caught, and the base onPushMsg still runs.
            String logStr = "onPushMsg:" + new String(msg, "utf-8") + ":" + extras;
            LogUtil.i("HWPushReceiver", "HWPushReceiver.onPushMsg:" + logStr);
        } catch (Exception e) {
            LogUtil.e("HWPushReceiver", "HWPushReceiver.onPushMsg", e);
        }

        super.onPushMsg(context, msg, extras);
    }

    /**
     * 接收SDK启动AIDL在Push中接收透传消息的方法
     */
    public boolean onPushMsg(final Context context, final byte[] msg, final Bundle bundle) {
        try {
            // The payload is decoded as UTF-8 text before forwarding, and
            // HybridPushManager.onPushMessage then parses it as JSON.
            String content = new String(msg, "UTF-8");
            LogUtil.i("HWPushReceiver", "HWPushReceiver.onPushMsg:" + content);

            HybridPushManager.getInstance().onPushMessage(context, content);
        } catch (Exception e) {
            LogUtil.e("HWPushReceiver", "HWPushReceiver.onPushMsg", e);
        }
        return false;
    }

    /**
     * 接收后台返回的TOKEN信息
     */
    public void onToken(final Context context, final String token, final Bundle extras) {
        try {
            // If the extras bundle is null this throws, so the token is neither logged nor handed
            // to HybridPushManager.
            String belongId = extras.getString("belongId");
            LogUtil.i("HWPushReceiver", "HWPushReceiver.onToken:" + "token=" + token + ",belongId=" + belongId);

            // The application context is passed rather than the receiver's own context.
            HybridPushManager.getInstance().onGetToken(context.getApplicationContext(), token);
        } catch (Exception e) {
            LogUtil.e("HWPushReceiver", "HWPushReceiver.onToken", e);
        }
    }
}
