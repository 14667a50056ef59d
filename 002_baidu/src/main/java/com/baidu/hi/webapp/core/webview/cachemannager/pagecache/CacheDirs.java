/*
 * Holds the folder under the app storage root where web caches are kept.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

import com.baidu.hi.common.Constant;

/**
 * 缓存目录
 */
public class CacheDirs {
    public static final String CACHE_DIR = Constant.STORAGE_ROOT + "/BaiduHi/Web_cache/";
}
