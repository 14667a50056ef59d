/*
 * Keeps each web app's cache settings in memory, keyed by CacheKeys.AGENT_PREFIX plus the app's
 * agent id. It also turns the same settings into CacheRecord objects and passes them to
 * WebviewCacheManager so the apps' pages are fetched ahead. The single instance is reached through
 * getInstance.
 */
package com.baidu.hi.webapp.core.webview.cachemannager;

import com.baidu.hi.webapp.core.webview.cachemannager.model.CacheKeys;
import com.baidu.hi.webapp.core.webview.cachemannager.model.WebCacheEntry;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * 内存中的网页缓存配置, 以 CacheKeys.AGENT_PREFIX + agentId 为键
 */
public class WebCacheManager {
    /**
     * volatile, so the double-checked getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile WebCacheManager instance = null;

    /**
     * A ConcurrentHashMap, so putEntries and removeByKey may run on different threads.
     */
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
     * Adds or replaces the entry of each entry's app, and has the apps' pages downloaded ahead:
     * each entry is the page cache's record of its app (as CacheRecordDao reads the row that
     * WebCacheDBUtil writes; no excluded urls read as none).
     */
    public void putEntries(List<WebCacheEntry> cacheEntries) {
        List<CacheRecord> records = new ArrayList<>();
        for (WebCacheEntry entry : cacheEntries) {
            // The key for agent id 42 is "agent_42"; a later entry with the same id replaces the
            // earlier one. The list must not be null, since it is iterated directly.
            entries.put(CacheKeys.AGENT_PREFIX + entry.appAgentId, entry);
            records.add(new CacheRecord.Builder(entry.appAgentId, entry.domain, entry.lastModified,
                    entry.accessFrequency, entry.mainPath).setType(entry.type).setStatus(entry.status)
                    .setFileNames(entry.excludeUrls == null ? new ArrayList<String>() : entry.excludeUrls).build());
        }
        WebviewCacheManager.getInstance().preDownloadFiles(records);
    }

    public void removeByKey(String key) {
        entries.remove(key);
    }
}
