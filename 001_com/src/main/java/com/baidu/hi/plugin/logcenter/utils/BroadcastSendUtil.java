/*
 * Sends an intent as a broadcast limited to the calling app's own package, logging and returning
 * early when the context or intent is null.
 */
package com.baidu.hi.plugin.logcenter.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

/**
 *  只在本应用包内发送广播
 */
public class BroadcastSendUtil {

    public static void sendBroadcast (Context context, Intent intent){


        if (context == null){
            DebugLogUtil.e("context is null in IM");

            return;
        }

        if (intent == null){
            DebugLogUtil.e("intent is null in IM");
            return;
        }


        DebugLogUtil.i(   "Receiver: send broadcast. PackageName: " + context.getPackageName() + " Action: " +intent.getAction());
        // Setting the package restricts delivery to receivers in this app, and it changes the
        // caller's intent object itself.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

    }

}
