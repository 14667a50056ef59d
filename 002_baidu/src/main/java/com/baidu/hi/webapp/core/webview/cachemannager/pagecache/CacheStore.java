package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

/**
 * <p/>
 * 文件缓存模块
 */
public interface CacheStore {

    /**
     * put a {@link CacheData} object to memory store
     *
     * @param cacheData {@link CacheData} object
     */
    void put(String path, CacheData cacheData);

    /**
     * get a {@link CacheData} object by this name
     *
     * @param name name of a {@link CacheData} object
     * @return a {@link CacheData} object or null
     */
    CacheData get(String name);

    /**
     * 缓存数据
     */

    class CacheData {

        /**
         * Raw bytes of one cached file; stores share this array by reference, so callers must not
         * modify it after a put or a get.
         */
        public byte[] data;
    }
}
