/*
 * Blurs an image by running boxBlur twice: first along every row into a scratch array, then down
 * every column back into the pixel array. Together the two passes give each pixel the mean of a
 * square window around it, up to integer rounding. The cost per pixel doesn't depend on the
 * radius. The result is written into either the caller's own mutable bitmap or a new mutable
 * ARGB_8888 copy.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: a box blur of the given radius run across the rows and then down the columns.
 */
public class FastBlur {

    /**
     * @param sent                the bitmap to blur
     * @param radius              the blur radius in pixels; below 1 gives null
     * @param canReuseInBitmap    blur the given bitmap itself (when it is mutable) instead of a copy
     */
    public static Bitmap blur(Bitmap sent, int radius, boolean canReuseInBitmap) {
        // A null bitmap also gives null, so callers must check the result.
        if (sent == null || radius < 1) {
            return null;
        }
        // When reuse is allowed and the bitmap is mutable, the caller's bitmap itself is changed
        // and returned; otherwise the original is left as it was.
        Bitmap bitmap = canReuseInBitmap && sent.isMutable()
                ? sent : sent.copy(Bitmap.Config.ARGB_8888, true);
        // A copy that couldn't be made gives null too.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        boxBlur(pixels, temp, w, h, radius, 1, w);
        // The second pass swaps the roles: len is the height and lines the width, step w moves
        // down a column, and lineStep 1 moves to the next column.
        boxBlur(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass: for each of the lines (rows, or columns) of length len, each pixel becomes the
     * mean of the pixels within radius of it on that line (the edges repeat).
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the running sums with the window around index 0; indices before the start
            // clamp to the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                // >>> keeps the alpha byte unsigned, so an opaque pixel adds 255, not a negative
                // value.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates. With radius 1 and blue values 10, 20, 30, the first
                // pixel's sum is 10+10+20=40, giving 13. Then 10 leaves and 30 enters, for 60 and
                // 20. Then 10 leaves and the clamped 30 enters again, for 80 and 26.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Moving the window by one costs one subtraction and one addition per channel,
                // whatever the radius.
                int leaving = in[base + clamp(i - radius, len) * step];
                int entering = in[base + clamp(i + radius + 1, len) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
