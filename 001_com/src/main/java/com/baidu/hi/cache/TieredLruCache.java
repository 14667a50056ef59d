/*
 * Two-tier LRU map: up to maxSize entries are held strongly in access order. Each entry pushed out
 * of that tier moves into a second access-ordered map as a SoftReference, which keeps up to twice
 * maxSize entries before dropping its eldest. Reads check the strong tier first, and writes go
 * only to the strong tier. Every method except isEmpty synchronizes on the instance.
 */
package com.baidu.hi.cache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组合LRU和Soft Reference实现两级缓存
 */
public class TieredLruCache<K, V> {

    private final LinkedHashMap<K, V> map;

    final int maxSize;
    LinkedHashMap<K, SoftReference<V>> softMap;

    public TieredLruCache(int maxSize) {
        this.maxSize = maxSize;

        int initialCapacity = (int) Math.ceil(maxSize / 0.75f) + 1;
        // Integer division happens before Math.ceil: maxSize 2250 gives initialCapacity 3001, and
        // 4500 / 3001 = 1. These are only starting sizes; both maps grow as needed.
        int softInitialCapacity = (int) Math.ceil((maxSize * 2) / initialCapacity);

        map = new LinkedHashMap<K, V>(initialCapacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                if (size() > maxSize) {
                    // evicted entries move to the soft-reference tier
                    softMap.put(eldest.getKey(), new SoftReference<V>(eldest.getValue()));
                    return true;
                }
                return false;
            }
        };

        softMap = new LinkedHashMap<K, SoftReference<V>>(softInitialCapacity + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
                if (size() > maxSize * 2) {
                    return true;
                }
                return false;
            }
        };
    }

    public void clear() {
        synchronized (this) {
            map.clear();
            softMap.clear();
        }
    }

    public boolean containsKey(K key) {
        synchronized (this) {
            return map.containsKey(key) || softMap.containsKey(key);
        }
    }

    public V get(K key) {
        synchronized (this) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            if (softMap.containsKey(key)) {
                // A soft hit stays in the soft tier; if the referent was collected, this returns
                // null although containsKey reports the key.
                return softMap.get(key).get();
            }
            return null;
        }
    }

    public boolean isEmpty() {
        return map.isEmpty() && softMap.isEmpty();
    }

    public void put(K key, V value) {
        synchronized (this) {
            // A stale soft-tier copy of the key can remain, but get() reads the strong tier first.
            map.put(key, value);
        }
    }

    public V remove(K key) {
        synchronized (this) {
            if (map.containsKey(key)) {
                // An older copy demoted to the soft tier goes too, or get() would return it.
                softMap.remove(key);
                return map.remove(key);
            }
            if (softMap.containsKey(key)) {
                return softMap.remove(key).get();
            }
            return null;
        }
    }

}
