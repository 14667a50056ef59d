/*
 * Keeps employee records in memory keyed by uid on top of a TieredLruCache, and fills misses from
 * the EappContactLogic database lookup. get() returns at once and schedules the lookup on
 * TaskExecutor, while getOrLoad() waits for it. buildAll() bulk-loads every employee, but it uses
 * pendingBuild to put itself off until the current corp is authed. A database miss is never
 * cached, so each later lookup for that uid queries again.
 */
package com.baidu.hi.cache;

import android.os.SystemClock;

import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * Employee Cache
 *
 */
public class EmployeeCache {

    /**
     * Up to 2250 entries stay strongly held; older ones drop to the soft tier, which keeps up to
     * 4500.
     */
    final TieredLruCache<Long, EmployeeEntity> cache = new TieredLruCache<Long, EmployeeEntity>(2250);

    private static volatile EmployeeCache instance = null;

    /**
     * Set when buildAll is asked to run before the corp is authed, so that the next buildAll(true)
     * reloads even if the cache already has entries.
     */
    private boolean pendingBuild = false;

    private static long createdAt = SystemClock.elapsedRealtime();

    private EmployeeCache() {
    }

    /**
     * On a miss with sync false the result is still null; the entry only appears for a later call
     * once the background task finishes.
     */
    private EmployeeEntity load(final long uid, boolean sync) {
        EmployeeEntity friend = cache.get(uid);
        if (friend == null) {
            if (sync) {
                friend = EappContactLogic.getInstance().findEmployeeFromDb(uid);
                if (friend != null) {
                    cache.put(uid, friend);
                }
            } else {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        EmployeeEntity em = EappContactLogic.getInstance().findEmployeeFromDb(uid);
                        if (em != null) {
                            cache.put(uid, em);
                        }
                    }
                });
            }
        }
        return friend;
    }

    public static EmployeeCache getInstance() {
        if (instance == null) {
            synchronized (EmployeeCache.class) {
                if (instance == null) {
                    instance = new EmployeeCache();
                }
            }
        }
        return instance;
    }

    public EmployeeEntity get(long uid) {
        return load(uid, false);
    }

    public EmployeeEntity getOrLoad(long uid) {
        return load(uid, true);
    }

    public void putAll(List<EmployeeEntity> employees) {
        for (EmployeeEntity em : employees) {
            put(em);
        }
    }

    public void put(EmployeeEntity em) {
        if (em == null) {
            return;
        }
        cache.put(em.getUid(), em);
    }


    public void buildAll(boolean initIfEmpty) {
        LogUtil.d("EmployeeCache", "EmployeeCache::buildAllEmployeeCache " + !initIfEmpty + " cur cache isEmpty: " + cache.isEmpty());
        // Example: after a deferred build, the cache may hold a few entries from get();
        // pendingBuild lets buildAll(true) still reload everything. Existing entries are
        // overwritten or kept, not cleared first.
        if (initIfEmpty && !cache.isEmpty() && !pendingBuild) {
            return;
        }

        if (!CorpLogic.getInstance().isCurrentCorpAuthed()) {
            pendingBuild = true;
            return;
        }
        pendingBuild = false;

        List<EmployeeEntity> employees = EappContactLogic.getInstance().getAllEmployees();
        LogUtil.d("EmployeeCache", "EmployeeCache::buildAllEmployeeCache: " + employees.size());
        putAll(employees);
    }


    public void clear() {
        cache.clear();
    }

}
