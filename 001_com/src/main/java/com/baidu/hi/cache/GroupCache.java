/*
 * Keeps Group objects in memory keyed by gid over a TieredLruCache, loading misses from the
 * GroupManager database either in the background (get) or inline (getOrLoad). Both lookups filter
 * on the validated flag unless allowInvalid is set.
 */
package com.baidu.hi.cache;

import android.os.SystemClock;

import com.baidu.hi.entity.Group;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * Group Cache
 *
 */
public class GroupCache {

    private static long createdAt = SystemClock.elapsedRealtime();

    /**
     * 750 strong entries, plus up to 1500 soft ones after eviction.
     */
    final TieredLruCache<Long, Group> cache = new TieredLruCache<Long, Group>(750);

    private static volatile GroupCache instance = null;

    private GroupCache() {
    }


    /**
     * Example: a cached group with validated 1 yields null for allowInvalid false and the group
     * for true. On an uncached gid with sync false the result is null either way, and the
     * background load caches the group even if it is invalid.
     */
    private Group load(final long gid, boolean sync, boolean allowInvalid) {
        Group group = cache.get(gid);
        if (group == null) {
            if (sync) {
                group = GroupManager.getInstance().getGroupFromDb(gid);
                if (group != null) {
                    cache.put(gid, group);
                }
            } else {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Group group = GroupManager.getInstance().getGroupFromDb(gid);
                        if (group != null) {
                            cache.put(gid, group);
                        }
                    }
                });
            }
        }
        // A group whose validated flag is not 0 is hidden unless allowInvalid is true, though it
        // stays cached.
        return ((allowInvalid || (group != null && group.validated == 0)) ? group : null);
    }

    public static GroupCache getInstance() {
        if (instance == null) {
            synchronized (GroupCache.class) {
                if (instance == null) {
                    instance = new GroupCache();
                }
            }
        }
        return instance;
    }

    public void remove(long gid) {
        cache.remove(gid);
    }

    public void putAll(List<Group> groups) {
        for (Group group : groups) {
            put(group);
        }
    }

    public void clear() {
        cache.clear();
    }

    public void put(Group group) {
        if (group == null) {
            return;
        }
        // Stored whatever its validated flag; filtering happens only when reading.
        cache.put(group.gid, group);
    }

    public Group get(long gid, boolean allowInvalid) {
        return load(gid, false, allowInvalid);
    }

    public Group getOrLoad(long gid, boolean allowInvalid) {
        return load(gid, true, allowInvalid);
    }

}
