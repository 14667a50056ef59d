/*
 * Bundle of everything one display request needs: the cache key and target view, which stay fixed,
 * plus optional metadata, placeholder, callback and thumbnail fallback. The constructors are
 * telescoping, each delegating to a shorter one and adding its own fields. Anything the chosen
 * constructor does not take stays at Java's default of 0 or null.
 */
package com.baidu.hi.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.hi.transfer.callback.ImageResponseListener;

/**
 * 这是对一个显示图片请求的封装
 */
class ImageRequest {

    final ImageLoader outer;

    /**
     * Key of the form text@type. PhotoLoadTask parses the number after the @ as the image type, so
     * that part must be present and numeric.
     */
    final String key;
    final ImageView imageView;
    int cutCount;
    long msgId;
    long sourceId;
    int flag;
    int msgType;
    int requestType;
    long targetId;
    ImageResponseListener callback;
    /**
     * Resource shown by PlaceholderTask. PhotoLoadTask treats 0 as none and, in its thumbnail
     * branch, needs a value above 0.
     */
    int placeholderResId;

    /**
     * Appears in the debug log lines of the display and load tasks.
     */
    String tag;
    /**
     * When set, PhotoLoadTask falls back to the image cached under thumbUrl@thumbSize, loading it
     * with thumbType if it is not in memory.
     */
    String thumbUrl;
    int thumbSize;
    int thumbType;
    Drawable placeholder;

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView) {
        this.outer = imageLoader;
        this.key = key;
        this.imageView = imageView;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId) {
        this(imageLoader, key, imageView);
        this.requestType = requestType;
        this.targetId = targetId;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, Drawable placeholder) {
        this(imageLoader, key, imageView, requestType, targetId);
        this.placeholder = placeholder;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, String tag) {
        this(imageLoader, key, imageView, requestType, targetId);
        this.tag = tag;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, Drawable placeholder, String tag, ImageResponseListener callback) {
        this(imageLoader, key, imageView, requestType, targetId, placeholder);
        this.callback = callback;
        this.tag = tag;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, int placeholderResId) {
        this(imageLoader, key, imageView, requestType, targetId);
        this.placeholderResId = placeholderResId;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, int placeholderResId, String tag, ImageResponseListener callback) {
        this(imageLoader, key, imageView, requestType, targetId, placeholderResId);
        this.callback = callback;
        this.tag = tag;
    }

    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, int placeholderResId, String tag, ImageResponseListener callback,
                 long sourceId, long msgId, int flag, int cutCount, int msgType) {
        this(imageLoader, key, imageView, requestType, targetId, placeholderResId, tag, callback);
        this.sourceId = sourceId;
        this.msgId = msgId;
        this.flag = flag;
        this.cutCount = cutCount;
        this.msgType = msgType;
    }

    /**
     * Longest form, used when a thumbnail fallback is wanted; every other field is set through the
     * chain of constructors above.
     */
    ImageRequest(ImageLoader imageLoader, String key, ImageView imageView, int requestType, long targetId, int placeholderResId, String tag, ImageResponseListener callback,
                 long sourceId, long msgId, int flag, int cutCount, int msgType, String thumbUrl, int thumbSize, int thumbType) {
        this(imageLoader, key, imageView, requestType, targetId, placeholderResId, tag, callback, sourceId, msgId, flag, cutCount, msgType);
        this.thumbUrl = thumbUrl;
        this.thumbSize = thumbSize;
        this.thumbType = thumbType;
    }
}
