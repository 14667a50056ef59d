/*
 * Puts the count on the notification when one is given, then always broadcasts it through
 * BadgeManager with the application context, so the icon badge updates even when notification is
 * null.
 */
package com.baidu.hi.utils;

import android.app.Notification;

import com.baidu.hi.HiApplication;

/**
 * The unread count on the launcher icon when a message notification is shown: set on the
 * notification (launchers that read it show it) and sent with the badge broadcast (BadgeManager).
 */
public class BadgeUtil {
    private static final BadgeUtil INSTANCE = new BadgeUtil();

    public static BadgeUtil getInstance() {
        return INSTANCE;
    }

    public void updateBadgeNum(int count, Notification notification) {
        if (notification != null) {
            notification.number = count;
        }
        BadgeManager.getInstance().setBadgeNum(HiApplication.context, count);
    }
}
