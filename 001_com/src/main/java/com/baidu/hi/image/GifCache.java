/*
 * Caches decoded GIF drawables by key and can start or stop all of them together. The process-wide
 * singleton keeps an access-ordered LinkedHashMap of soft references, capped at 50 entries, next
 * to a queue of the same keys in insertion order; put and clearAll change both under the class
 * lock. pause and resume walk the queue and stop or start each drawable that is still held. The
 * paused flag makes put stop a drawable added while paused.
 */
package com.baidu.hi.image;

import android.annotation.SuppressLint;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif缓存
 */
public class GifCache {
    private static volatile GifCache instance;
    /**
     * Entry cap; the put that makes 51 entries evicts the least recently accessed key.
     */
    private final int maxSize = 50;
    /**
     * Keys in insertion order, walked by pause and resume. put moves a key to the tail so each
     * key appears once.
     */
    final Queue<String> keyQueue = new ConcurrentLinkedQueue<String>();
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * 构造函数
     */
    private GifCache() {
    }

    public static GifCache getInstance() {
        if (instance == null) {
            synchronized (GifCache.class) {
                if (instance == null) {
                    instance = new GifCache();
                }
            }
        }
        return instance;
    }

    /**
     * The third constructor argument true makes the map access-ordered, so get counts as use and
     * eviction drops the least recently used entry.
     */
    private final LinkedHashMap<String, SoftReference<GifDrawable>> cache = //
    new LinkedHashMap<String, SoftReference<GifDrawable>>(maxSize, 0.75f, true) {

        public SoftReference<GifDrawable> putEntry(String key, SoftReference<GifDrawable> value) {
            return super.put(key, value);
        }

        @Override
        public SoftReference<GifDrawable> put(String key, SoftReference<GifDrawable> value) {
            return putEntry(key, value);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<GifDrawable>> eldest) {
            /**
             * 移除尽可能早的解码结果，当没有需求使用时
             */
            if (this.size() > maxSize) {
                // The evicted key leaves the queue as well, so pause and resume no longer visit
                // it.
                keyQueue.remove(eldest.getKey());
                return true;
            }
            return false;
        }
    };

    /**
     * 将gifDrawable存入内存
     */
    public void put(String key, GifDrawable gifDrawable) {

        if (gifDrawable == null) {
            return;
        }
        synchronized (GifCache.class) {
            keyQueue.remove(key);
            keyQueue.add(key);
            // This runs inside the lock, so the queue change in removeEldestEntry happens under
            // the same lock.
            cache.put(key, new SoftReference<GifDrawable>(gifDrawable));
        }

        // Checked after the lock is released; a drawable added while paused is stopped so it does
        // not play until resume.
        if (paused.get()) {
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        }
    }

    public void clearAll() {
        synchronized (GifCache.class) {
            keyQueue.clear();
            cache.clear();
        }
    }

    /**
     * 根据key获取其对应的值
     */
    public GifDrawable get(String key) {

        synchronized (GifCache.class) {
            SoftReference<GifDrawable> reference = cache.get(key);
            if (reference != null) {
                GifDrawable drawable = reference.get();
                // A drawable that the GC has cleared, or one already recycled, reads as a miss.
                if (drawable != null && !drawable.isRecycled()) {
                    return drawable;
                }
            }
            return null;
        }
    }

    @SuppressLint("NewApi")
    public void pause() {
        // The flag is set before the loop, so put also stops drawables added during or after it.
        paused.set(true);
        // ConcurrentLinkedQueue iteration is weakly consistent, so puts made during the loop don't
        // throw.
        for (String key : keyQueue) {
            GifDrawable gifDrawable = get(key);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
        }
    }

    @SuppressLint("NewApi")
    public void resume() {
        paused.set(false);
        for (String key : keyQueue) {
            GifDrawable gifDrawable = get(key);
            if (gifDrawable != null) {
                gifDrawable.start();
            }
        }
    }
}
