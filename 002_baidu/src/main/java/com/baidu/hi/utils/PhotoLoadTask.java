/*
 * Background runnable for one display request: it loads the image, caches what it got and posts a
 * DisplayTask to ImageLoader.handler. When nothing usable comes back for certain types and result
 * codes, it shows a thumbnail from memory or disk, or a placeholder resource, posted at the front
 * of the queue. Outdated requests are dropped before loading and again before each post.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.hi.image.GifCache;

class PhotoLoadTask implements Runnable {

    final ImageLoader outer;

    final ImageRequest request;

    PhotoLoadTask(ImageLoader imageLoader, ImageRequest request) {
        this.outer = imageLoader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (outer.isRequestOutdated(request)) {
                return;
            }
            LoadResult result = outer.loadImage(request);
            // key 中 "@" 之后为图片类型
            String[] keyStrs = request.key.split("@");
            // A key without an @, or with a non-numeric suffix, throws here; the catch below only
            // logs it, so nothing is shown.
            int type = Integer.valueOf(keyStrs[1]);
            if (result == null) {
                return;
            }
            // A bitmap is preferred over a GIF, and either is cached under the request key before
            // display.
            if (result.hasBitmap()) {
                outer.addBitmapToMemoryCache(request.key, result.bitmap);
            } else if (result.hasDrawable()) {
                GifCache.getInstance().put(request.key, result.drawable);
            } else {
                // The fallback applies only to types 4, 6, 7, 8 and 14 combined with resultCode 3,
                // 9 or 10; every other empty result ends silently.
                switch (type) {
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 14:
                        switch (result.resultCode) {
                            case 3:
                            case 9:
                            case 10:
                                outer.logDebug("------------" + request.tag + "-----------downloading...", request.key);
                                // With a thumbnail URL, the memory cache is tried first under
                                // thumbUrl@thumbSize, so thumbSize 4 gives t@4. If that misses,
                                // the thumbnail is loaded with thumbType and targetId 0.
                                if (!TextUtils.isEmpty(request.thumbUrl)) {
                                    String thumbCacheKey = request.thumbUrl + "@" + request.thumbSize;
                                    Bitmap thumbBitmap = outer.getBitmapFromMemoryCache(thumbCacheKey);
                                    if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                                        outer.logDebug("------------" + request.tag + "-----------gettingThumbFromMem...", thumbCacheKey);
                                        result.bitmap = thumbBitmap;
                                    } else {
                                        ImageRequest thumbRequest = new ImageRequest(outer, thumbCacheKey, request.imageView, request.thumbType, 0L);
                                        LoadResult thumbResult = outer.loadImage(thumbRequest);
                                        if (thumbResult != null && thumbResult.hasBitmap()) {
                                            outer.logDebug("------------" + request.tag + "-----------gettingThumbFromFile...", thumbCacheKey);
                                            outer.addBitmapToMemoryCache(thumbCacheKey, thumbResult.bitmap);
                                        }
                                        // The thumbnail load's bitmap is copied even when it is
                                        // null or recycled; hasBitmap below then routes the
                                        // request to the placeholder.
                                        if (thumbResult != null) {
                                            result.bitmap = thumbResult.bitmap;
                                        }
                                    }
                                    if (result.hasBitmap()) {
                                        if (outer.isRequestOutdated(request)) {
                                            return;
                                        }
                                        DisplayTask displayer = new DisplayTask(outer, null, result.bitmap, request);
                                        ImageLoader.handler.postAtFrontOfQueue(displayer);
                                    } else {
                                        // The thumbnail branch needs a positive resource id, while
                                        // the branch without a thumbnail URL accepts any non-zero
                                        // one.
                                        if (request.placeholderResId > 0 && !outer.isRequestOutdated(request)) {
                                            PlaceholderTask task = new PlaceholderTask(outer, request);
                                            ImageLoader.handler.postAtFrontOfQueue(task);
                                        }
                                    }
                                } else if (request.placeholderResId != 0) {
                                    outer.logDebug("------------" + request.tag + "-----------displayingDefault...", request.key);
                                    if (!outer.isRequestOutdated(request)) {
                                        PlaceholderTask task = new PlaceholderTask(outer, request);
                                        ImageLoader.handler.postAtFrontOfQueue(task);
                                    }
                                }
                                break;
                            default:
                                return;
                        }
                        // Every fallback path returns here, so the normal display below runs only
                        // after a bitmap or GIF was cached.
                        return;
                    default:
                        return;
                }
            }
            if (outer.isRequestOutdated(request)) {
                return;
            }
            DisplayTask displayer = new DisplayTask(outer, result.drawable, result.bitmap, request);
            // Types 9, 10 and 11 jump to the front of the handler queue; all other types wait
            // their turn.
            switch (type) {
                case 9:
                case 10:
                case 11:
                    ImageLoader.handler.postAtFrontOfQueue(displayer);
                    break;
                default:
                    ImageLoader.handler.post(displayer);
                    break;
            }
            return;
        } catch (Throwable e) {
            LogUtil.E("ImageLoader", "PhotoLoader:", e);
        }
    }
}
