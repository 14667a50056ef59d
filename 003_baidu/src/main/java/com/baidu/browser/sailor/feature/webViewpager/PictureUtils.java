/*
 * Static helpers that turn a recorded page Picture into a bitmap strip for display while swiping.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

/**
 * Pictures of pages, kept to show a page while swiping to it.
 */
final class PictureUtils {

    private PictureUtils() {
    }

    /** @return whether the picture has something to show */
    static boolean isValid(Picture picture) {
        return picture != null && picture.getWidth() > 0 && picture.getHeight() > 0;
    }

    /**
     * Draws the part of the picture from top down, as high as the height given (or less where the
     * picture ends), into a new bitmap as wide as the picture.
     */
    static Bitmap toBitmap(Picture picture, int top, int height) {
        // The height is clipped to what remains below top and kept at least 1, because
        // createBitmap rejects a zero size. For example, picture height 1000, top 800 and height
        // 500 give 200; top 1200 gives 1.
        int h = Math.max(1, Math.min(height, picture.getHeight() - top));
        // RGB_565 uses two bytes per pixel and has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas up by top puts that row of the picture at the bitmap's first row.
        canvas.translate(0, -top);
        picture.draw(canvas);
        return bitmap;
    }
}
