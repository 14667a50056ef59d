/*
 * Runnable queued on ImageLoader.handler that puts a loaded image into the request's ImageView,
 * unless the request is reported outdated when the task runs.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

class DisplayTask implements Runnable {

    final ImageLoader outer;

    final Bitmap bitmap;
    final GifDrawable drawable;
    final ImageRequest request;

    DisplayTask(ImageLoader imageLoader, GifDrawable drawable, Bitmap bitmap, ImageRequest request) {
        this.outer = imageLoader;
        this.bitmap = bitmap;
        this.drawable = drawable;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // The check happens at run time, right before the view is touched, because the task
            // may wait in the queue after being posted.
            if (outer.isRequestOutdated(request)) {
                return;
            }
            // A live bitmap wins over the GIF drawable; with neither usable, the view is cleared
            // with a null drawable rather than keeping its old image.
            if (bitmap == null || bitmap.isRecycled()) {
                if (drawable != null && !drawable.isRecycled()) {
                    outer.logDebug("------------" + request.tag + "-----------displaying...", request.key);
                    request.imageView.setImageDrawable(drawable);
                } else {
                    outer.logDebug("------------" + request.tag + "-----------failed...", request.key);
                    request.imageView.setImageDrawable(null);
                }
            } else {
                outer.logDebug("------------" + request.tag + "-----------displaying...", request.key);
                request.imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Any exception while setting the image is logged and not rethrown.
            LogUtil.E("ImageLoader", "BitmapDisplayer", e);
        }
    }
}
