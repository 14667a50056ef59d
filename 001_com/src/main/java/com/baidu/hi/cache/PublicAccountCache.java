/*
 * Keeps AgentInfo records in memory keyed by account id over a TieredLruCache, loading misses
 * through AgentInfoLogic. Every public method and the background put take this instance's monitor,
 * so reads and writes run one at a time. get() loads inline, while getOrLoad() schedules the load
 * and returns null on a miss.
 */
package com.baidu.hi.cache;

import android.os.SystemClock;

import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

/**
 * PublicAccountCache
 *
 */
public class PublicAccountCache {

    /**
     * 375 strong entries, plus up to 750 soft ones after eviction.
     */
    final TieredLruCache<Long, AgentInfo> cache = new TieredLruCache<Long, AgentInfo>(375);

    private static volatile PublicAccountCache instance = null;

    private static long createdAt = SystemClock.elapsedRealtime();

    private PublicAccountCache() {
    }


    /**
     * Callers already hold the monitor, and Java locks are reentrant, so taking it again here does
     * not block. With sync true the database load runs while the lock is held, so other threads
     * using this cache wait for it.
     */
    private AgentInfo load(final long accountId, boolean sync) {
        synchronized (this) {
            // The background runnable keeps its result in a local and only touches the cache under
            // this lock.
            AgentInfo lastLoaded = cache.get(accountId);
            if (lastLoaded == null) {
                LogUtil.d("publicAccountCache", "getPublicAccountFromCache is null");
                if (sync) {
                    lastLoaded = AgentInfoLogic.getInstance().loadAgentInfo(accountId);
                    if (lastLoaded != null) {
                        cache.put(accountId, lastLoaded);
                    }
                } else {
                    // Only the put needs the monitor, so the task just waits there if a caller
                    // still holds it.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            AgentInfo loaded = AgentInfoLogic.getInstance().loadAgentInfo(accountId);
                            if (loaded != null) {
                                synchronized (PublicAccountCache.this) {
                                    cache.put(accountId, loaded);
                                }
                            }
                        }
                    });
                }
            }
            return lastLoaded;
        }
    }

    public static PublicAccountCache getInstance() {
        if (instance == null) {
            synchronized (PublicAccountCache.class) {
                if (instance == null) {
                    instance = new PublicAccountCache();
                }
            }
        }
        return instance;
    }

    public AgentInfo get(long accountId) {
        synchronized (this) {
            return load(accountId, true);
        }
    }

    public AgentInfo getOrLoad(long accountId) {
        synchronized (this) {
            return load(accountId, false);
        }
    }

    public void remove(long accountId) {
        synchronized (this) {
            cache.remove(accountId);
        }
    }

    /**
     * A null account is ignored; the key is account.getId().
     */
    public void put(AgentInfo account) {
        synchronized (this) {
            if (account != null) {
                cache.put(account.getId(), account);
            }
        }
    }

    public void clear() {
        synchronized (this) {
            cache.clear();
        }
    }
}
