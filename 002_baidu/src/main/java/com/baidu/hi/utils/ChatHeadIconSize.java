/*
 * Lazily built singleton holding three pixel sizes taken once from HiApplication.context. Later
 * density changes do not update them, and a null context at first use throws.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;

/**
 * Pixel sizes of the head icons shown beside chat items, measured once from the screen density:
 * the head on a chat item (the chat_head dimension), a medium head and the large avatar.
 */
public class ChatHeadIconSize {

    private static final int MEDIUM_SIZE_DP = 60;

    private static final int AVATAR_SIZE_DP = 80;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ChatHeadIconSize instance;

    private final int headSize;

    public final int mediumSize;

    private final int avatarSize;

    private ChatHeadIconSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The chat_head dimension is already turned into pixels by getDimensionPixelSize.
        headSize = context.getResources().getDimensionPixelSize(R.dimen.chat_head);
        // Density 2.0 gives 120 px here and 160 px for the avatar; density 1.5 gives 90 and 120.
        mediumSize = Math.round(MEDIUM_SIZE_DP * metrics.density);
        avatarSize = Math.round(AVATAR_SIZE_DP * metrics.density);
    }

    public static ChatHeadIconSize getInstance() {
        if (instance == null) {
            synchronized (ChatHeadIconSize.class) {
                if (instance == null) {
                    instance = new ChatHeadIconSize(HiApplication.context);
                }
            }
        }
        return instance;
    }

    public int getHeadSize() {
        return headSize;
    }

    public int getAvatarSize() {
        return avatarSize;
    }
}
