/*
 * Holder that pairs a decoded bitmap with its file's width and height, which can differ from the
 * bitmap's size after downsampling.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

/**
 * A decoded bitmap with the width and height of the image in its file.
 */
public class BitmapInfo {
    public Bitmap bitmap;
    public int image_width;
    public int image_height;
}
