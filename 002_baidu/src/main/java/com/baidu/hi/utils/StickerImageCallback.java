/*
 * Caches a downloaded sticker without displaying it. On a successful response it builds the key
 * with buildCacheKey and type 6, then stores a live GIF in GifCache or else a live bitmap in the
 * memory cache. Null or failed responses are only logged.
 */
package com.baidu.hi.utils;

import com.baidu.hi.transfer.ImageResponse;
import com.baidu.hi.transfer.callback.ImageResponseListener;
import com.baidu.hi.image.GifCache;

/**
 * 处理显示自定义表情
 */
class StickerImageCallback implements ImageResponseListener {

    final ImageLoader outer;

    StickerImageCallback(ImageLoader imageLoader) {
        this.outer = imageLoader;
    }

    @Override
    public void onImageResponse(ImageResponse response) {
        if (response == null || !response.isSuccess()) {
            LogUtil.I("ImageEventHandler", "显示不贴纸的消息");
            return;
        }
        LogUtil.I("ImageEventHandler", "显示带贴纸的消息");
        String cacheKey = ImageLoader.buildCacheKey(response.getImageInfo().url, 6, response.getImageInfo().targetId, response.getImageInfo().sourceId, response.getImageInfo().msgId, response.getImageInfo().flag, response.getImageInfo().cutCount);
        // The GIF is checked first here, the reverse of ImageDownloadCallback's order; a response
        // with neither usable stores nothing.
        if (response.getGifDrawable() != null && !response.getGifDrawable().isRecycled()) {
            GifCache.getInstance().put(cacheKey, response.getGifDrawable());
        } else if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
            outer.addBitmapToMemoryCache(cacheKey, response.getBitmap());
        }
    }
}
