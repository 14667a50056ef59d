package com.baidu.hi.transfer;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * What an image transfer reports: its progress, or at its end the image (a bitmap or a gif) and
 * whether it succeeded; with the image it was for.
 */
public class ImageResponse {
    private static final int RESULT_FAILURE = -1;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_PROGRESS = 2;

    private int resultCode = RESULT_FAILURE;
    private int progress;
    private Bitmap bitmap;
    private GifDrawable gifDrawable;
    private ImageInfo imageInfo;

    public ImageResponse() {
    }

    /** A progress report, in percent. */
    public ImageResponse(int progress) {
        this.resultCode = RESULT_PROGRESS;
        this.progress = progress;
    }

    public boolean isSuccess() {
        return resultCode == RESULT_SUCCESS;
    }

    public boolean isProgress() {
        return resultCode == RESULT_PROGRESS;
    }

    public int getProgress() {
        return progress;
    }

    public void markSuccess() {
        resultCode = RESULT_SUCCESS;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public GifDrawable getGifDrawable() {
        return gifDrawable;
    }

    public void setGifDrawable(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /** The image a transfer is for: its url, its kind (type) and the message it belongs to. */
    public static class ImageInfo {
        public String url;
        public int type;
        public long targetId;
        public long sourceId;
        public long msgId;
        public int flag;
        public int cutCount;
        public String thumbPath;
    }
}
