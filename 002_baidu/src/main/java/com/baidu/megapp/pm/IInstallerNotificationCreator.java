/*
 * Interface a host implements to build the notification that is shown while the plugin installer
 * runs in the foreground.
 */
package com.baidu.megapp.pm;

import android.app.Notification;
import android.content.Context;

/**
 * Made by the host (named in its meta-data under com.baidu.megapp.installer.notification.class):
 * the notification the plugin installer shows while it runs in the foreground.
 */
public interface IInstallerNotificationCreator {

    Notification createNotification(Context context);
}
