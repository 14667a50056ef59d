/*
 * Carries the outcome of an image request: a bitmap or GIF drawable, a progress value and a result
 * code. The code starts at -1, which markFailure also sets; markSuccess sets 1, the progress
 * constructor sets 2, and isSuccess is true only for 1.
 */
package com.baidu.hi.cache;

import android.graphics.Bitmap;

import com.baidu.hi.image.request.ImageRequest;

import pl.droidsonroids.gif.GifDrawable;

public class ImageResult {
    private int resultCode = -1;

    private Bitmap bitmap = null;

    private GifDrawable gifDrawable = null;

    private int progress = 0;
    /**
     * the origin image request of this result.
     */
    private ImageRequest imageRequest;


    /**
     * construct just need a result
     */
    public ImageResult() {
    }

    /**
     * construct for progress
     *
     * @param progress current progress
     */
    public ImageResult(int progress) {
        // Code 2 marks a progress update, so isSuccess is false for it.
        resultCode = 2;
        this.progress = progress;
    }

    public void setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    public void setGifDrawable(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getProgress() {
        return progress;
    }

    public int getResultCode() {
        return resultCode;
    }

    public GifDrawable getGifDrawable() {
        return gifDrawable;
    }

    public void markSuccess() {
        resultCode = 1;
    }

    public void markFailure() {
        resultCode = -1;
    }

    public boolean isSuccess() {
        return (resultCode == 1);
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public void setBitmap(Bitmap mBitmap) {
        bitmap = mBitmap;
    }

    public void setProgress(int progress) {
        // Leaves the result code as it is.
        this.progress = progress;
    }

    /**
     * Takes any value; only 1 makes isSuccess true.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // The GIF drawable is left out of this text.
        return "ImageResult [resultCode=" + resultCode + ", bitmap="
                + bitmap + ", progress=" + progress + ", getImageRequest="
                + imageRequest + "]";
    }

}
