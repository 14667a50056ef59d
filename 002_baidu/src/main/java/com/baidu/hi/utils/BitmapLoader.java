/*
 * Singleton that fetches a bitmap synchronously through HttpImageLoader; a null url or a missing
 * HttpImageLoader instance gives null without trying a load.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

/**
 * A web image as a bitmap, loaded now (off the main thread); HttpImageLoader loads it.
 */
public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /** Null when the image can't be had. */
    public Bitmap loadBitmap(String url) {
        HttpImageLoader loader = HttpImageLoader.getInstance();
        return loader == null || url == null ? null : loader.loadBitmapSync(url);
    }
}
