/*
 * Singleton whose getBitmap only reads ImageLoader2's cache by key; it never loads or draws an
 * avatar itself.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

/**
 * Avatars already drawn (from names or downloaded), kept in ImageLoader2's cache by their keys.
 */
public class AvatarCache {
    private static final AvatarCache INSTANCE = new AvatarCache();

    public static AvatarCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String key) {
        return ImageLoader2.getInstance().getCachedBitmap(key);
    }
}
