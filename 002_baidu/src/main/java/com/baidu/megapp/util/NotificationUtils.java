/*
 * Attaches a notification builder to a low-importance channel, and makes the channel on first use.
 */
package com.baidu.megapp.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Puts the plugin engine's notifications on a channel of their own (Android 8 and later).
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * Creates the channel if it doesn't exist yet and posts the builder's notification on it.
     */
    @TargetApi(26)
    public static void applyChannel(Context context, Notification.Builder builder, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id also serves as its user-visible name. An existing channel is left as it
        // is, so its importance is not reset.
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Set even when no manager was found. @TargetApi only silences lint, so callers must check
        // for API 26 before calling.
        builder.setChannelId(channelId);
    }
}
