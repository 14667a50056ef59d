package com.baidu.hi.webapp.core.webview.cachemannager;

import com.baidu.hi.webapp.core.webview.cachemannager.model.CacheKeys;
import com.baidu.hi.webapp.core.webview.cachemannager.model.WebCacheEntry;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * 内存中的网页缓存配置, 以 CacheKeys.AGENT_PREFIX + agentId 为键
 */
public class WebCacheManager {
    private static volatile WebCacheManager instance = null;

    private final Map<String, WebCacheEntry> entries = new ConcurrentHashMap<>();

    private WebCacheManager() {
    }

    public static WebCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null) {
                    instance = new WebCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds or replaces the entry of each entry's app.
     */
    public void putEntries(List<WebCacheEntry> cacheEntries) {
        for (WebCacheEntry entry : cacheEntries) {
            entries.put(CacheKeys.AGENT_PREFIX + entry.appAgentId, entry);
        }
    }

    public void removeByKey(String key) {
        entries.remove(key);
    }
}
