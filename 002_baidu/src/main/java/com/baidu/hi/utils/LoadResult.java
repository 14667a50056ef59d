/*
 * Outcome of one load: a bitmap, a GIF drawable, or neither. In the last case PhotoLoadTask
 * inspects resultCode, which defaults to 0, to choose a thumbnail or placeholder fallback.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

class LoadResult {

    final ImageLoader outer;

    Bitmap bitmap;
    GifDrawable drawable;
    int resultCode;

    LoadResult(ImageLoader imageLoader) {
        this.outer = imageLoader;
        bitmap = null;
        drawable = null;
        resultCode = 0;
    }

    /**
     * True only for a non-null bitmap that has not been recycled.
     */
    boolean hasBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    boolean hasDrawable() {
        if (drawable == null || drawable.isRecycled()) {
            return false;
        }
        return true;
    }
}
