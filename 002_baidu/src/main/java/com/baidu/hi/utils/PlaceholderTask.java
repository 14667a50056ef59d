/*
 * Runs on ImageLoader.handler to show something while the real image is missing: a live bitmap
 * already cached under the request key if there is one, otherwise the placeholder resource. An
 * outdated request or a null view leaves the view alone.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

class PlaceholderTask implements Runnable {

    final ImageLoader outer;
    private final ImageRequest request;

    PlaceholderTask(ImageLoader imageLoader, ImageRequest request) {
        this.outer = imageLoader;
        this.request = request;
    }

    @Override
    public void run() {
        if (!outer.isRequestOutdated(request)) {
            Bitmap thumb = outer.getBitmapFromMemoryCache(request.key);
            if (thumb != null && !thumb.isRecycled()) {
                if (request.imageView != null) {
                    request.imageView.setImageBitmap(thumb);
                }
            } else if (request.imageView != null) {
                request.imageView.setImageResource(request.placeholderResId);
            }
        }
    }
}
