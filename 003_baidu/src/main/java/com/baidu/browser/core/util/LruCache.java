/*
 * A thin subclass of the framework LruCache that passes the maximum size straight through.
 */
package com.baidu.browser.core.util;

/**
 * The core's memory cache: the framework's LruCache, sized by {@link #sizeOf} as its subclasses
 * measure an entry.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
