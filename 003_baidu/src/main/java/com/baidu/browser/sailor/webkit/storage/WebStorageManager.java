/*
 * Singleton with a plain init flag and two quota callbacks that cap growth at MAX_QUOTA, which is
 * 10 × 1024 × 1024 = 10,485,760 bytes.
 */
package com.baidu.browser.sailor.webkit.storage;

import com.baidu.webkit.sdk.WebStorage;

/**
 * How much pages may store: a database may grow to {@link #MAX_QUOTA} bytes, and the
 * application cache as well.
 */
public final class WebStorageManager {

    /** The most one page's storage may take. */
    public static final long MAX_QUOTA = 10L * 1024 * 1024;

    private static final WebStorageManager INSTANCE = new WebStorageManager();

    private boolean inited;

    private WebStorageManager() {
    }

    public static WebStorageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        inited = true;
    }

    public synchronized boolean isInited() {
        return inited;
    }

    /** A database wants more room: it gets what it asks for, up to the most a page may take. */
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
            long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: a 1 MB quota with a 3 MB estimate grants 3 MB, while a 20 MB estimate is cut to
        // 10 MB.
        long wanted = Math.max(quota, estimatedDatabaseSize);
        quotaUpdater.updateQuota(Math.min(wanted, MAX_QUOTA));
    }

    /** The application cache is full: it may grow by what it needs, up to the most a page may take. */
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        long wanted = totalUsedQuota + spaceNeeded;
        // Example: 9 MB used plus 512 KB needed gives 9.5 MB, which is granted. 9.5 MB used plus 1
        // MB needed gives 10.5 MB, which is over the cap, so the quota stays at 9.5 MB and the
        // cache cannot grow.
        quotaUpdater.updateQuota(wanted <= MAX_QUOTA ? wanted : totalUsedQuota);
    }
}
