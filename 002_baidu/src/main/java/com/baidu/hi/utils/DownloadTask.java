/*
 * Background runnable that loads one request through loadImage and only fills the caches, showing
 * nothing: a live GIF drawable goes to GifCache, otherwise a live bitmap goes to the memory cache.
 */
package com.baidu.hi.utils;

import com.baidu.hi.image.GifCache;

class DownloadTask implements Runnable {

    final ImageLoader outer;

    final ImageRequest request;

    DownloadTask(ImageLoader imageLoader, ImageRequest request) {
        this.outer = imageLoader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            LoadResult result = outer.loadImage(request);
            if (result == null) {
                return;
            }
            if (result.hasDrawable()) {
                GifCache.getInstance().put(request.key, result.drawable);
                return;
            }
            if (result.hasBitmap()) {
                outer.addBitmapToMemoryCache(request.key, result.bitmap);
                return;
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is logged and dropped.
            LogUtil.E("ImageLoader", "PhotoDownLoader:", e);
        }
    }
}
