/*
 * Three entry points hand the caller's context, SelectParameters and extras unchanged to
 * ActivityLauncher: launch and startSelect open the screen for several targets, and
 * startShareSelect the screen for one.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.os.Bundle;

import com.baidu.hi.entity.SelectParameters;

/**
 * Opens the screen where the user picks whom to share or forward to; ActivityLauncher starts it.
 */
public class SelectLauncher {

    /** The screen where several chats can be picked. */
    public static void launch(Context context, SelectParameters parameters, Bundle extras) {
        ActivityLauncher.startShareMultiTargetSelect(context, parameters, extras);
    }

    /**
     * The same as launch; both reach startShareMultiTargetSelect.
     */
    public static void startSelect(Context context, SelectParameters parameters, Bundle extras) {
        ActivityLauncher.startShareMultiTargetSelect(context, parameters, extras);
    }

    /** The screen where one chat is picked. */
    public static void startShareSelect(Context context, SelectParameters parameters, Bundle extras) {
        ActivityLauncher.startShareTargetSelect(context, parameters, extras);
    }
}
