/*
 * First-level in-memory bitmap cache, sized in kilobytes; each bitmap it removes is handed to the
 * owning loader's softCache as a soft reference, so it can still be found there until the garbage
 * collector reclaims it.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * 图片缓存第一层,Bitmap缓存
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

    final ImageLoader outer;

    BitmapLruCache(ImageLoader imageLoader, int maxSize) {
        super(maxSize);
        outer = imageLoader;
    }

    protected void onEntryEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        LogUtil.D("ImageLoader", "Put the most less useful bitmap to soft cache.");
        outer.softCache.put(key, new SoftReference<Bitmap>(oldValue));
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // LruCache calls this for eviction, explicit removal and replacement alike, and the
        // evicted flag is ignored, so the old bitmap goes to softCache in every case.
        onEntryEvicted(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        int byteCount = ImageUtil.getBitmapByteCount(value);
        // A 500-byte bitmap gives 0 KB and so counts as 1, while 4,194,304 bytes count as 4096.
        int countInKiloBytes = byteCount / 1024;
        return countInKiloBytes != 0 ? countInKiloBytes : 1;
    }
}
