/*
 * Caches downloaded thumbnails: for a successful type 5 response the bitmap is stored under url@4,
 * the same key ImageDownloadCallback uses for type 5. Other types are only logged.
 */
package com.baidu.hi.utils;

import com.baidu.hi.transfer.ImageResponse;
import com.baidu.hi.transfer.callback.ImageResponseListener;

class ThumbnailImageCallback implements ImageResponseListener {

    final ImageLoader outer;

    ThumbnailImageCallback(ImageLoader imageLoader) {
        this.outer = imageLoader;
    }

    @Override
    public void onImageResponse(ImageResponse response) {
        // A failed response, or one without image info, returns before the type is read.
        if (!response.isSuccess() || response.getImageInfo() == null) {
            LogUtil.I("ImageEventHandler", "显示不带缩略图的图片消息");
            return;
        }
        switch (response.getImageInfo().type) {
            case 5:
                outer.logDebug("-------Thumbnail-------downloaded...", response.getImageInfo().url);
                ImageLoader.getInstance().addBitmapToMemoryCache(response.getImageInfo().url + "@" + 4, response.getBitmap());
            default:
                break;
        }
        LogUtil.I("ImageEventHandler", "显示带缩略图的图片消息" + response.getImageInfo().thumbPath);
    }
}
