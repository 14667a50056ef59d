/*
 * Download listener for a single ImageView. On a successful response it derives a cache key from
 * the image type and stores the result in the bitmap memory cache or in GifCache. If the view
 * still exists, it then posts a DisplayTask for it on ImageLoader.handler. The view is held
 * weakly, so a pending download does not keep it from being collected, and failed responses are
 * ignored.
 */
package com.baidu.hi.utils;

import android.widget.ImageView;

import com.baidu.hi.transfer.ImageResponse;
import com.baidu.hi.transfer.callback.ImageResponseListener;
import com.baidu.hi.image.GifCache;

import java.lang.ref.WeakReference;

class ImageDownloadCallback implements ImageResponseListener {

    final ImageLoader outer;

    private final WeakReference<ImageView> imageViewRef;
    private final String tag;

    ImageDownloadCallback(ImageLoader imageLoader, ImageView imageView, String tag) {
        this.outer = imageLoader;
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.tag = tag;
    }

    @Override
    public void onImageResponse(ImageResponse response) {
        LogUtil.I("ImageLoader", "Receive download response " + response.getImageInfo().url);
        if (response.isSuccess()) {
            String cacheKey = "";
            // Types map onto the key suffixes the caches use: 3 and 8 share buildCacheKey with 8,
            // and 6 and 9 share it with 6. Type 5 gives url@4, 4 gives url@7, and 7 and 10 give
            // url@14; for example, type 4 with url u yields u@7. Any other type returns with
            // nothing cached.
            switch (response.getImageInfo().type) {
                case 3:
                case 8:
                    cacheKey = ImageLoader.buildCacheKey(response.getImageInfo().url, 8, response.getImageInfo().targetId, response.getImageInfo().sourceId, response.getImageInfo().msgId, response.getImageInfo().flag, response.getImageInfo().cutCount);
                    outer.logDebug("---------PNG/GIF---------downloaded...", cacheKey);
                    break;
                case 5:
                    cacheKey = response.getImageInfo().url + "@" + 4;
                    outer.logDebug("-------Thumbnail-------downloaded...", cacheKey);
                    break;
                case 4:
                    cacheKey = response.getImageInfo().url + "@" + 7;
                    outer.logDebug("------------HEADER-----------downloaded...", cacheKey);
                    break;
                case 6:
                case 9:
                    cacheKey = ImageLoader.buildCacheKey(response.getImageInfo().url, 6, response.getImageInfo().targetId, response.getImageInfo().sourceId, response.getImageInfo().msgId, response.getImageInfo().flag, response.getImageInfo().cutCount);
                    outer.logDebug("---------PNG/GIF---------downloaded...", cacheKey);
                    break;
                case 7:
                case 10:
                    cacheKey = response.getImageInfo().url + "@" + 14;
                    break;
                default:
                    return;
            }
            // A live bitmap is preferred over a live GIF; if neither is usable, the method returns
            // without displaying anything.
            if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
                ImageLoader.getInstance().addBitmapToMemoryCache(cacheKey, response.getBitmap());
            } else if (response.getGifDrawable() != null && !response.getGifDrawable().isRecycled()) {
                GifCache.getInstance().put(cacheKey, response.getGifDrawable());
            } else {
                return;
            }
            if (imageViewRef.get() != null && StringUtils2.isNotEmpty(cacheKey)) {
                // The request carries the response's original type, not the mapped suffix, along
                // with the tag given at construction.
                ImageRequest request = new ImageRequest(outer, cacheKey, imageViewRef.get(), response.getImageInfo().type, response.getImageInfo().targetId, tag);
                DisplayTask displayer = new DisplayTask(outer, response.getGifDrawable(), response.getBitmap(), request);
                ImageLoader.handler.post(displayer);
            }
        }
    }
}
