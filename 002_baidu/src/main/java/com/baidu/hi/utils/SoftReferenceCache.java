/*
 * Second-level bitmap cache: a LinkedHashMap of soft references capped at 100 entries. The
 * collector may free the bitmaps, and the map never grows past the cap.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存第二层,软引用缓存
 */
class SoftReferenceCache extends LinkedHashMap<String, SoftReference<Bitmap>> {

    final ImageLoader outer;

    SoftReferenceCache(ImageLoader imageLoader, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        outer = imageLoader;
    }

    public SoftReference<Bitmap> putEntry(String key, SoftReference<Bitmap> value) {
        return super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        // Called after each insert, so the 101st entry drops the eldest one, which is the least
        // recently accessed when accessOrder is true.
        if (size() > 100) {
            LogUtil.D("ImageLoader", "It has reached softReference limit; Purge the eldest one");
            return true;
        }
        return false;
    }

}
