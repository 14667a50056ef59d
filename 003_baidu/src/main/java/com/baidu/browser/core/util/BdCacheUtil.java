/*
 * Keeps one process-wide bitmap memory cache keyed by URL string. Its byte budget is derived from
 * the heap limit and total RAM. A background HandlerThread receives two delayed messages.
 * MSG_CHECK_MEMORY reschedules itself every 60 s and clears the cache when free heap drops below
 * 10%. MSG_CLEAR_CACHE is pushed back by every get, put and remove, so the cache is also cleared
 * once it has gone 60 s without being accessed. getBitmap layers a resource fallback on top of get
 * and put.
 */
package com.baidu.browser.core.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.browser.core.BdApplicationWrapper;

import java.util.Map;

/**
 * 缓存工具
 */
public final class BdCacheUtil implements Handler.Callback {
    private static final String TAG = "BdCacheUtils";

    /**
     * Period of the repeating memory check, in milliseconds.
     */
    private static final int DELAY_CHECK_MEMORY = 60000;
    /**
     * Idle time in milliseconds after the last get, put or remove before the whole cache is
     * cleared.
     */
    private static final int DELAY_CHECK_NEED_CLEAR_CACHE = 60000;

    private static final int MSG_CLEAR_CACHE = 1;
    private static final int MSG_CHECK_MEMORY = 2;

    /** 最大可用缓存 */
    private static final int MAX_MEM_CACHE_SIZE = 1024 * 1024 * 4;
    /** 缓存占最大堆内存的比例（1/MAX_NUM_MEM_CACHE） */
    private static final int MAX_NUM_MEM_CACHE = 8;
    /**
     * Fraction of maxMemory below which checkMemory empties the cache.
     */
    private static final float LOW_MEMORY_THRESHOLD = 0.1f;

    private static BdCacheUtil sInstance;

    private LruCache<String, Bitmap> mMemCache;
    private Handler mThreadHandler;

    private BdCacheUtil() {

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Messages are handled on the dedicated thread, so the timed clear and checkMemory run off
        // the caller's thread.
        mThreadHandler = new Handler(handlerThread.getLooper(), this);

        // One eighth of the heap limit. For a 256 MB limit that is 32 MB, which a high-RAM device
        // keeps (max with 4 MB) and a low-RAM device cuts to 4 MB (min).
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / MAX_NUM_MEM_CACHE;

        if (isHighSpeed()) {
            // 高速机，至少MAX_MEM_CACHE_SIZE
            cacheSize = Math.max(cacheSize, MAX_MEM_CACHE_SIZE);
        } else {
            // 配置较低的机型，至多MAX_MEM_CACHE_SIZE
            cacheSize = Math.min(cacheSize, MAX_MEM_CACHE_SIZE);
        }

        mMemCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Returns each bitmap's size in bytes, the same unit as cacheSize, and returns 0
                // for a null value.
                if (value == null) {
                    return 0;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // >=
                                                                                   // 19
                    try {
                        return value.getAllocationByteCount();
                    } catch (Throwable e) {
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return value.getByteCount();
                }
                // Reached below API 12, and on API 19+ if getAllocationByteCount throws; stride
                // times height gives the pixel buffer size.
                return value.getRowBytes() * value.getHeight();
            }
        };
        // Starts the repeating memory check; later runs are scheduled by checkMemory itself.
        mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, DELAY_CHECK_MEMORY);
    }

    private void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long maxMem = runtime.maxMemory();
        long totalMem = runtime.totalMemory();
        long freeMem = runtime.freeMemory();
        // Heap still obtainable is the unreserved headroom plus free space inside the current
        // heap. For max 256 MB, total 200 MB and free 10 MB that is 66 MB, above the 25.6 MB
        // threshold, so the cache is kept.
        long availableMem = maxMem - totalMem + freeMem;
        if (availableMem < maxMem * LOW_MEMORY_THRESHOLD) {
            // 可用内存不足最大内存的10%时清空缓存
            BdLog.d(TAG, "checkMemory lowMemory " + maxMem + " , " + availableMem);
            clear();
        }
        // Removing first keeps a single pending check, so the 60 s cycle never doubles up.
        mThreadHandler.removeMessages(MSG_CHECK_MEMORY);
        mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, DELAY_CHECK_MEMORY);
    }

    /**
     * 获取实例
     * @return 实例
     */
    public static BdCacheUtil getInstance() {
        synchronized (BdCacheUtil.class) {
            // Created lazily under the class lock, so concurrent first calls still build one
            // instance and one handler thread.
            if (sInstance == null) {
                sInstance = new BdCacheUtil();
            }
            return sInstance;
        }
    }

    private boolean isHighSpeed() {
        Map<String, Long> sysMemInfo = BdMemUtils.getSysMemoryInfo();
        if (sysMemInfo != null) {
            // The "MemTotal:" value divided by 1024 must exceed 768; for example 2097152 becomes
            // 2048, giving true.
            long size = sysMemInfo.get("MemTotal:");
            size /= 1024;
            if (size > 768) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 删除所有缓存
     */
    public void clear() {
        if (mMemCache != null) {
            // Drops any pending idle clear, since the cache is already empty.
            mThreadHandler.removeMessages(MSG_CLEAR_CACHE);
            mMemCache.evictAll();
            BdLog.d(TAG, "clear Mem Cache " + mMemCache.toString());
        }
    }

    /**
     * 获取缓存
     */
    public Bitmap get(String url) {
        if (mMemCache != null) {
            // Even a miss restarts the 60 s idle timer, so any access keeps the cache alive.
            mThreadHandler.removeMessages(MSG_CLEAR_CACHE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, DELAY_CHECK_NEED_CLEAR_CACHE);
            return mMemCache.get(url);
        }
        return null;
    }

    /**
     * 获取缓存，缓存中没有时从资源中加载并加入缓存
     */
    public Bitmap getBitmap(String url, int resId) {
        Bitmap bitmap = get(url);
        if (bitmap == null) {
            // Only a non-null decoded image is cached, so a failed load is retried on the next
            // call.
            bitmap = BdApplicationWrapper.getInstance().getResources().getImage(resId);
            if (bitmap != null) {
                put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLEAR_CACHE:
                clear();
                break;
            case MSG_CHECK_MEMORY:
                checkMemory();
                break;
            default:
                break;
        }
        // Returning true marks every message, known or not, as handled.
        return true;
    }

    /**
     * 添加缓存
     */
    public void put(String url, Bitmap bitmap) {
        if (mMemCache != null) {
            mMemCache.put(url, bitmap);
            // Restarts the idle timer after storing, the same as get and remove do.
            mThreadHandler.removeMessages(MSG_CLEAR_CACHE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, DELAY_CHECK_NEED_CLEAR_CACHE);
        }
    }

    /**
     * 删除Bitmap
     */
    public void remove(String url) {
        if (mMemCache != null) {
            mThreadHandler.removeMessages(MSG_CLEAR_CACHE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, DELAY_CHECK_NEED_CLEAR_CACHE);
            mMemCache.remove(url);
        }
    }
}
