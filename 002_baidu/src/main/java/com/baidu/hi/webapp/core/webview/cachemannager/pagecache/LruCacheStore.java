/*
 * Keeps file contents in memory within a limit on total bytes, dropping the least recently used
 * entries when a new put would reach that limit.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  LRU cache store
 */
public class LruCacheStore implements CacheStore {
    private final Map<String, Entry> entries;
    private final int maxSize;
    private long mTotalSize = 0;
    /**
     * One eighth of the heap limit cast to int when that is positive, else 4 MiB; e.g. a 256 MiB
     * heap gives 32 MiB.
     */
    private static final int DEFAULT_MAX_SIZE = ((int) Runtime.getRuntime().maxMemory() > 0) ? ((int) Runtime.getRuntime()
            .maxMemory() / 8) : 4 * 1024 * 1024; // 4M

    public LruCacheStore() {
        this(DEFAULT_MAX_SIZE);
    }

    private LruCacheStore(int maxSize) {
        this.maxSize = maxSize;
        // Access order true makes iteration start at the entry least recently read or written,
        // which evict removes first.
        this.entries = new LinkedHashMap<>(16, 0.75f, true);
    }

    private void evict(int needSize) {
        // Eviction starts only when the total plus the incoming size would reach maxSize, then
        // frees space until that sum is below 90% of maxSize. E.g. with max 100, total 95 and need
        // 10, removing a 20-byte entry leaves 75, and 85 < 90 stops the loop.
        if ((mTotalSize + needSize) < maxSize) {// 超过maxSize一定要替换
            return ;
        }

        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        int evictCount = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Entry> entry = iterator.next();
            Entry value = entry.getValue();
            mTotalSize -= value.data.length;
            iterator.remove();
            if ((mTotalSize + needSize) < maxSize * 0.9f) {
                break;
            }
            evictCount++;
        }
    }

    @Override
    public synchronized void put(String path, CacheData data) {
        // Evicting first may remove the old entry for this same path; containsKey is then false
        // and the full new length is added, so mTotalSize stays equal to the sum of the stored
        // arrays.
        evict(data.data.length);
        Entry entry = new Entry(path, data);
        if (!entries.containsKey(path)) {
            mTotalSize += entry.data.length;
        } else {
            Entry oldEntry = entries.get(path);
            mTotalSize += (entry.data.length - oldEntry.data.length);
        }
        entries.put(path, entry);
    }

    @Override
    public CacheData get(String path) {
        // get and put share this lock; evict runs only inside put.
        synchronized (LruCacheStore.this) {
            Entry entry = entries.get(path);
            if (entry == null) {
                return null;
            }
            CacheData data = new CacheData();
            data.data = entry.data;
            return data;
        }
    }

    static class Entry {
        /**
         * 缓存数据
         */
        final byte[] data;

        /**
         * key 名字
         */
        final String key;

        Entry(String key, CacheData data) {
            this.key = key;
            this.data = data.data;
        }
    }
}
