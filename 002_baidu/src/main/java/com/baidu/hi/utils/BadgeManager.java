/*
 * Broadcasts the unread count with the app's package name and launcher activity class name, so
 * that a launcher listening for the badge intent can match the right icon.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon, sent with the badge broadcast launchers listen to.
 */
public class BadgeManager {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final BadgeManager INSTANCE = new BadgeManager();

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public void setBadgeNum(Context context, int count) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts go out as 0; for example, -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // When the package has no launch intent, the class name is sent as an empty string instead
        // of reading a component from null.
        intent.putExtra("badge_count_class_name",
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) == null ? ""
                        : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                        .getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
