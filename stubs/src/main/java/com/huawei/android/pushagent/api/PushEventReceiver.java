/*
 * Stand-in for the Huawei push agent's PushEventReceiver, the broadcast receiver the agent calls
 * with tokens, pushed messages and events. Without the agent no broadcast comes, so onReceive
 * does nothing; the callbacks are empty for subclasses to override.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public class PushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String extras) {
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
