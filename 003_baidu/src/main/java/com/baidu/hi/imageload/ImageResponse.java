/*
 * Immutable result built only through the three factories, one per result code, so each code fixes
 * which fields mean something: success sets progress to 100 and carries the bitmap and gif as
 * given, while failure and progress leave both pictures null. Readers check getResultCode first
 * and then read the field that matches it.
 */
package com.baidu.hi.imageload;

import android.graphics.Bitmap;

import com.baidu.hi.imageload.request.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

/**
 * What ImageLoader2.loadImage reports for a request: its progress (result code 2, in percent), or
 * at its end the picture, as a bitmap or a gif, with result code 1, or result code -1 when it
 * could not be had.
 */
public class ImageResponse {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_PROGRESS = 2;

    private final ImageRequest request;
    private final int resultCode;
    private final int progress;
    private final Bitmap bitmap;
    private final GifDrawable drawable;

    /**
     * Private so that code, progress and pictures always come in the combinations the factories
     * below set.
     */
    private ImageResponse(ImageRequest request, int resultCode, int progress, Bitmap bitmap, GifDrawable drawable) {
        this.request = request;
        this.resultCode = resultCode;
        this.progress = progress;
        this.bitmap = bitmap;
        this.drawable = drawable;
    }

    /**
     * Nothing here requires either picture to be non-null, so a reader of a success checks both.
     */
    public static ImageResponse success(ImageRequest request, Bitmap bitmap, GifDrawable drawable) {
        return new ImageResponse(request, RESULT_SUCCESS, 100, bitmap, drawable);
    }

    public static ImageResponse failure(ImageRequest request) {
        return new ImageResponse(request, RESULT_FAILURE, 0, null, null);
    }

    public static ImageResponse progress(ImageRequest request, int progress) {
        return new ImageResponse(request, RESULT_PROGRESS, progress, null, null);
    }

    public ImageRequest getRequest() {
        return request;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getProgress() {
        return progress;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public GifDrawable getDrawable() {
        return drawable;
    }
}
