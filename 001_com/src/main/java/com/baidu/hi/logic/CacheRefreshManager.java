/*
 * Caches call shouldRefresh with their refresher and a timestamp; their CacheEntry decides, the
 * refresher runs at once, and the cache later reports success through updateCacheTimestamp, which
 * records the time and flushes the entry's log lines. During auto login, setAutoLoginFlag holds
 * isRefreshing true while first registrations of the listed ids are counted. When the last one
 * arrives, shouldRefresh releases the hold, sets hasAutoLogin and queues a refreshAllCaches pass.
 * setHasAutoLogin and refreshAllCaches do their entry loops on one single-thread executor, so
 * those loops never overlap and run in submission order. The manager-level hasAutoLogin gates
 * batch passes and is cleared once a pass finds every entry refreshed since the flag was last set.
 */
package com.baidu.hi.logic;

import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.cache.PublicAccountCache;
import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MobileModeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Refresh bookkeeping for all caches. Each cache id maps to one CacheEntry, which decides whether
 * that cache's refresher should run now.
 */
public class CacheRefreshManager {

    /**
     * Ids held back during auto login. A new entry for one of these ids does not refresh by
     * itself. Once all 21 have registered, one refreshAllCaches pass runs instead.
     */
    private static final HashSet<Integer> cacheOptIds = new HashSet<>();

    static {
        // The set holds 1 to 18, 21, 22 and 24, and size() counts these distinct ids.
        cacheOptIds.add(1);
        cacheOptIds.add(2);
        cacheOptIds.add(3);
        cacheOptIds.add(4);
        cacheOptIds.add(5);
        cacheOptIds.add(6);
        cacheOptIds.add(7);
        cacheOptIds.add(8);
        cacheOptIds.add(9);
        cacheOptIds.add(10);
        cacheOptIds.add(11);
        cacheOptIds.add(12);
        cacheOptIds.add(13);
        cacheOptIds.add(14);
        cacheOptIds.add(15);
        cacheOptIds.add(16);
        cacheOptIds.add(17);
        cacheOptIds.add(18);
        cacheOptIds.add(21);
        cacheOptIds.add(22);
        cacheOptIds.add(24);
    }

    /**
     * Counts first registrations of cacheOptIds ids while auto login is set. Reaching
     * cacheOptIds.size() (18 + 3 = 21) starts the batch refresh.
     */
    private int cacheOptCount = 0;

    /**
     * Written by setAutoLoginFlag. Read by shouldRefresh to hold back listed ids, and passed on to
     * buildAll and refreshCachedApps.
     */
    private boolean isAutoLogin;

    /**
     * Set at once by setHasAutoLogin and cleared on the executor thread by a pass that finds every
     * entry refreshed. While false, refreshAllCaches returns at once.
     */
    boolean hasAutoLogin;

    private static volatile CacheRefreshManager instance = null;

    /**
     * One worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executor;

    /**
     * Single gets and puts are locked by the synchronized wrapper; the loops below iterate a copy
     * instead of the live map.
     */
    Map<Integer, CacheEntry> cacheEntries;

    /**
     * True while a batch pass is queued or running, and while setAutoLoginFlag holds back passes
     * during registration.
     */
    final AtomicBoolean isRefreshing;

    private CacheRefreshManager() {

        isRefreshing = new AtomicBoolean(false);
        executor = Executors.newSingleThreadExecutor();
        cacheEntries = Collections.synchronizedMap(new HashMap<Integer, CacheEntry>());
        hasAutoLogin = false;
    }


    /**
     * Double-checked locking. The volatile field makes the unlocked first read see a fully built
     * instance.
     */
    public static CacheRefreshManager getInstance() {
        if (instance == null) {
            synchronized (CacheRefreshManager.class) {
                if (instance == null) {
                    instance = new CacheRefreshManager();
                }
            }

        }
        return instance;
    }

    /**
     * Writes the buffered lines as one log record under the cache id, then empties the buffer so
     * copied lines are not logged twice.
     */
    private void logCacheEntry(@NonNull CacheEntry entry) {
        List<String> lines = new ArrayList<>(entry.logLines);
        entry.logLines.clear();

        StringBuilder builder = new StringBuilder();

        // Example: cache id 5 with lines "a" and "b" logs "[cacheId]5\na\nb" as one record.
        builder.append("[cacheId]").append(entry.cacheId);
        for (String line : lines) {
            builder.append("\n").append(line);
        }

        LogUtil.i("CACHE", builder.toString());

    }

    /**
     * Drops every entry, so the next shouldRefresh for any id treats it as new.
     */
    void clearAllCaches() {
        LogUtil.i("CACHE", "clearAllCaches");
        if (cacheEntries != null) {
            cacheEntries.clear();
            // Resetting the count and the flag means a later auto login counts registrations from
            // zero again.
            hasAutoLogin = false;
            cacheOptCount = 0;
        }
    }

    void releaseAccountCaches() {
        ContactDataLogic.getInstance().refreshBlockedIds();
        // Both rebuilds receive the current isAutoLogin value.
        EmployeeCache.getInstance().buildAll(isAutoLogin);

        GroupAppLogic.getInstance().refreshCachedApps(isAutoLogin);
    }

    /**
     * Empties the data caches themselves; the refresh entries in cacheEntries are left alone, and
     * clearAllCaches drops those.
     */
    void clearAllCachesAndData() {

        ContactDataLogic.getInstance().clearCountCaches();

        EappContactLogic.getInstance().clearEmployeeCache();
        EmployeeCache.getInstance().clear();
        FriendCache.getInstance().clear();
        TopicCache.getInstance().clear();
        GroupCache.getInstance().clear();

        PublicAccountCache.getInstance().clear();
        CacheRegistry.clearCache();

        GroupAppLogic.getInstance().clearCache();
    }

    /**
     * lastRefreshTime 0 makes the "last success" check pass on the next needRefresh, once 20 s
     * have passed since refreshStartTime.
     */
    public void markAutoLoginRefresh(int cacheId, Refreshable refresher) {
        // An existing entry keeps the refresher it was created with; the refresher argument is
        // used only when a new entry is made here.
        CacheEntry entry = cacheEntries.get(cacheId);
        if (entry != null) {
            entry.hasAutoLogin = true;
            entry.lastRefreshTime = 0;

        } else {
            entry = new CacheEntry(cacheId, refresher);
            entry.hasAutoLogin = true;
            entry.lastRefreshTime = 0;
            cacheEntries.put(cacheId, entry);
        }

        // The line stays buffered until the next shouldRefresh that does not refresh, or the next
        // updateCacheTimestamp.
        entry.logLines.add("[updateHasAutoLogin]true");
    }


    /**
     * When the result is true, refresher.refresh() runs on the calling thread before returning. A
     * new id outside cacheOptIds always refreshes. A new id inside it refreshes only when auto
     * login is off.
     */
    public boolean shouldRefresh(int cacheId, Refreshable refresher, long timestamp) {
        boolean ret = false;
        boolean startCacheEntityOpt = false;
        // An entry that already exists is decided by its own needRefresh rules; the cacheOptIds
        // logic applies only the first time an id is seen.
        CacheEntry entry = cacheEntries.get(cacheId);
        if (entry != null) {
            ret = entry.needRefresh(timestamp);
            entry.logLines.add("[needRefreshCacheTimestamp][result]" + ret);
        } else {
            entry = new CacheEntry(cacheId, refresher);
            // The entry is stored before the refresher runs, so any later call for this id takes
            // the needRefresh branch.
            cacheEntries.put(cacheId, entry);

            if (cacheOptIds.contains(cacheId)) {
                if (isAutoLogin) {
                    // Each listed id adds one only on its first registration. Example: with 21
                    // ids, the first 20 return false without refreshing, and the 21st brings the
                    // count to 21 and starts the batch.
                    cacheOptCount++;
                    // Only the call that brings the count to exactly the set size starts the
                    // batch.
                    startCacheEntityOpt = (cacheOptCount == cacheOptIds.size());
                    if (startCacheEntityOpt) {
                        entry.logLines.add("[needRefreshCacheTimestamp][StartCacheOpt]cacheEntityOptSize:" + cacheOptCount + "[result]" + ret);
                    } else {
                        entry.logLines.add("[needRefreshCacheTimestamp][PrepareCacheOpt]cacheEntityOptSize:" + cacheOptCount + "[result]" + ret);
                    }

                } else {
                    entry.logLines.add("[needRefreshCacheTimestamp][NoCacheOpt]cacheEntityOptSize:" + cacheOptCount + "[result]" + true);
                    // Recording the start makes needRefresh treat this cache as refreshing for the
                    // next 20 s.
                    entry.refreshStartTime = timestamp;
                    ret = true;
                }
            } else {
                entry.logLines.add("[needRefreshCacheTimestamp][NotInCacheOpt][result]" + true);
                ret = true;
            }
        }

        if (ret) {
            // Runs synchronously; when called from a refreshAllCaches pass it runs on the executor
            // thread while the class lock is held.
            refresher.refresh();
        } else {
            // Nothing refreshes, so the buffered lines are flushed now. After a refresh they wait
            // for updateTimestamp.
            logCacheEntry(entry);
        }

        if (startCacheEntityOpt) {
            // setAutoLoginFlag held isRefreshing true to block refreshAllCaches during
            // registration. Clearing it here lets the compareAndSet succeed.
            isRefreshing.set(false);
            LogUtil.i("CACHE", "needRefreshCacheTimestamp: startCacheEntityOpt = true SetIsStart = " + isRefreshing);
            // setHasAutoLogin sets the flag at once and queues its entry update on the
            // single-thread executor, ahead of the refresh pass queued next.
            getInstance().setHasAutoLogin(true, false);
            getInstance().refreshAllCaches(false);
        }

        return ret;
    }

    /**
     * The refresher is used only if no entry exists yet; the log buffer is flushed after every
     * call.
     */
    public void updateCacheTimestamp(int cacheId, Refreshable refresher, long timestamp) {
        CacheEntry entry = cacheEntries.get(cacheId);
        if (entry != null) {
            entry.updateTimestamp(timestamp);
        } else {
            entry = new CacheEntry(cacheId, refresher);
            entry.updateTimestamp(timestamp);
            cacheEntries.put(cacheId, entry);
        }

        logCacheEntry(entry);
    }

    /**
     * At most one pass runs at a time, gated by compareAndSet. Nothing runs unless hasAutoLogin is
     * set and the app is LOGIN_READLY.
     */
    public void refreshAllCaches(final boolean isFromView) {
        // compareAndSet is tested last, so isRefreshing is only set when the other two checks
        // pass. A call that loses the race is dropped, not queued.
        if (!hasAutoLogin || HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY || !isRefreshing.compareAndSet(false, true)) {
            LogUtil.i("CACHE", "refreshAllCaches: hasAutoLogin = " + hasAutoLogin + " AppStatus = " + HiApplication.getAppStatus2() + " isStart = " + isRefreshing + " isFromView = " + isFromView);
            return;
        }

        LogUtil.i("CACHE", "refreshAllCaches: hasAutoLogin = " + hasAutoLogin + " AppStatus = " + HiApplication.getAppStatus2() + " isFromView = " + isFromView + " SetIsStart = " + true);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Locks the class object, the same monitor getInstance locks while creating the
                // instance.
                synchronized (CacheRefreshManager.class) {
                    try {
                        int needToSetCount = cacheEntries.size();
                        // One server time is used for every entry in this pass.
                        long timestamp = ServerTimeManager.getInstance().getServerTime();
                        // 保证刷完所有需要刷新的文件全部清除一遍HasAutoLogin Flag
                        if (cacheEntries != null) {

                            if (needToSetCount > 0) {
                                // Iterates a copy, so puts made by shouldRefresh during the loop
                                // cannot disturb it. it.remove() only touches the copy.
                                Iterator<Map.Entry<Integer, CacheEntry>> it = new HashMap<>(cacheEntries).entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<Integer, CacheEntry> entry1 = it.next();
                                    it.remove();
                                    CacheEntry entry = null;

                                    if (entry1 != null) {
                                        entry = entry1.getValue();
                                    }

                                    if (entry != null) {
                                        LogUtil.i("CACHE", "refreshAllCaches: cacheId = " + entry.cacheId + " needRefreshCount = " + needToSetCount);
                                        entry.logLines.add("[refreshAllCaches][isFromView]" + isFromView);
                                        if (HiApplication.getAppStatus2() == HiApplication.AppStatus.LOGIN_READLY) {
                                            // The entry exists, so shouldRefresh goes through
                                            // needRefresh. Its result is ignored here, and a
                                            // refresher it starts runs on this thread before the
                                            // loop goes on.
                                            shouldRefresh(entry.cacheId, entry.refresher, timestamp);
                                        } else {
                                            entry.logLines.add("[Can not refresh since logging out]");
                                            // Clearing the start time keeps a later check from
                                            // treating this cache as still refreshing.
                                            entry.resetRefreshStart();
                                        }

                                        // Example: 3 entries, 2 refreshed since the flag change,
                                        // leaves a count of 1. hasAutoLogin then stays set for a
                                        // later pass.
                                        if (entry.refreshedAfterAutoLogin) {
                                            needToSetCount--;
                                        }
                                    }
                                }
                            }
                        }

                        if (needToSetCount == 0) {
                            // From here refreshAllCaches returns early until setHasAutoLogin(true)
                            // is called again.
                            hasAutoLogin = false;
                        }
                    } catch (ConcurrentModificationException e) {
                        LogUtil.e("CACHE", "setHasAutoLogin", e);
                    }
                }
                // Runs after the lock and the catch, so the gate reopens after a
                // ConcurrentModificationException too.
                isRefreshing.set(false);
                LogUtil.i("CACHE", "refreshAllCaches: SetIsStart = " + false);
            }
        });

    }

    /**
     * Passing false only records the flag and logs; isRefreshing is left as it is.
     */
    void setAutoLoginFlag(boolean autoLogin) {
        this.isAutoLogin = autoLogin;

        // If auto login starts before all cacheOptIds ids have registered, refresh passes stay
        // blocked until shouldRefresh sees the last one.
        if (cacheOptCount != cacheOptIds.size() && autoLogin) {
            // Released only by the shouldRefresh call whose count reaches cacheOptIds.size().
            isRefreshing.set(true);
            LogUtil.i("CACHE", "setAutoLoginFlag: isAutoLogin = " + isAutoLogin + " SetIsStart = " + isRefreshing);
        } else {
            LogUtil.i("CACHE", "setAutoLoginFlag: isAutoLogin = " + isAutoLogin + " isStart = " + isRefreshing);
        }
    }

    /**
     * isFromLogin is only logged.
     */
    void setHasAutoLogin(final boolean autoLogin, boolean isFromLogin) {
        // Set synchronously so refreshAllCaches can check it at once. The entries are updated
        // later on the executor.
        this.hasAutoLogin = autoLogin;

        LogUtil.i("CACHE", "setHasAutoLogin: hasAutoLoginFlag = " + autoLogin + " isFromLogin = " + isFromLogin);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The count only feeds the log line; it does not change what is written to the
                    // entries.
                    int needToSetCount = cacheEntries.size();
                    if (needToSetCount > 0) {
                        Iterator<Map.Entry<Integer, CacheEntry>> it = new HashMap<>(cacheEntries).entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, CacheEntry> entry1 = it.next();
                            it.remove();

                            CacheEntry entry = null;
                            if (entry1 != null) {
                                entry = entry1.getValue();
                            }

                            if (entry != null) {
                                needToSetCount--;
                                LogUtil.i("CACHE", "setHasAutoLogin: cacheId = " + entry.cacheId + " needToSetCount = " + needToSetCount);
                                // Reads the outer field at run time, not the argument, so the
                                // latest call's value wins.
                                entry.hasAutoLogin = hasAutoLogin;
                                // updateTimestamp sets this back once the cache refreshes again.
                                entry.refreshedAfterAutoLogin = false;
                                entry.logLines.add("[setHasAutoLogin][hasAutoLogin]" + hasAutoLogin);
                            }
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    LogUtil.e("CACHE", "setHasAutoLogin", e);
                }
            }
        });
    }


    /**
     * Refresh state of one cache id. Times are in milliseconds, as the 20 * 1000 thresholds
     * assume.
     */
    private class CacheEntry {

        /**
         * Times below are in the timestamps callers pass. A value of 0 means never succeeded
         * (lastRefreshTime) or no refresh in progress (refreshStartTime).
         */
        final int cacheId;
        final Refreshable refresher;

        long lastRefreshTime;
        long refreshStartTime;

        boolean hasAutoLogin;
        boolean refreshedAfterAutoLogin;
        /**
         * A synchronized list, because lines are added from caller threads and from the executor
         * thread.
         */
        final List<String> logLines;

        /**
         * isBackground and nowTimestamp are only recorded for toString in the log lines.
         */
        boolean isBackground;
        long nowTimestamp;

        CacheEntry(int id, Refreshable refresher) {
            this.cacheId = id;
            this.refresher = refresher;
            lastRefreshTime = 0;
            refreshStartTime = 0;
            hasAutoLogin = false;
            // New entries count as already refreshed until setHasAutoLogin resets them.
            refreshedAfterAutoLogin = true;
            logLines = Collections.synchronizedList(new ArrayList<String>());
            logLines.add("[NewEntity][ToRefresh]");
        }

        void resetRefreshStart() {
            refreshStartTime = 0;
        }

        /**
         * Check order: a negative timestamp forces a refresh. Without hasAutoLogin there is never
         * a refresh. Within 20 s of refreshStartTime the refresh counts as in progress. Otherwise
         * it refreshes when the last success is older than 20 s in the foreground, or 8 h
         * (28,800,000 ms) in the background. Example: foreground, start 0, last 100000, now 130000
         * gives 30000 > 20000, so it refreshes.
         */
        boolean needRefresh(long timestamp) {
            boolean needRefresh = false;
            // Locks the entry so reading and updating the two times happens as one step per check.
            synchronized (this) {

                nowTimestamp = timestamp;

                if (timestamp < 0) {
                    logLines.add("[needRefresh][ForceToRefresh]" + toString());
                    // A negative start makes the next positive timestamp exceed the 20 s window.
                    refreshStartTime = timestamp;
                    needRefresh = true;
                } else if (!hasAutoLogin) {
                    logLines.add("[needRefresh][NoNeedRefresh]" + toString());
                    needRefresh = false;
                } else if (timestamp - refreshStartTime > 20 * 1000) {//刷新时间超过某阈值了
                    // Recomputed only in this branch, so in other branches toString reports the
                    // earlier value.
                    isBackground = !MobileModeUtil.isForeground();
                    // Background example: lastRefreshTime 0 and now 1,000,000 give a gap above
                    // 28,800,000 only once now passes that, so an entry that has never succeeded
                    // refreshes once now is over 28,800,000.
                    if (timestamp - lastRefreshTime > (isBackground ? 8 * 60 * 60 * 1000 : 20 * 1000)) {//本地刷新成功时间超过阈值时则重刷
                        // Recording the start opens the 20 s window during which later checks log
                        // Refreshing.
                        refreshStartTime = timestamp;
                        logLines.add("[needRefresh][ToRefresh]" + toString());
                        needRefresh = true;
                    } else {
                        logLines.add("[needRefresh][SameAsRefreshed]" + toString());
                        needRefresh = false;
                    }
                } else {
                    logLines.add("[needRefresh][Refreshing]" + toString());
                    needRefresh = false;
                }
            }
            return needRefresh;

        }

        /**
         * With a recorded start, success time is the start time, so the logged Cost is the refresh
         * duration. Example: start 1000, finish 4000, Cost 3000. Without a start, Cost is 0.
         */
        void updateTimestamp(long timestamp) {
            if (refreshStartTime == 0) {
                this.lastRefreshTime = timestamp;
            } else {
                this.lastRefreshTime = refreshStartTime;
            }

            // Clearing the start lets the next needRefresh measure its 20 s window from 0, so only
            // the last-success check remains.
            refreshStartTime = 0;
            // needRefresh returns false from now on, until markAutoLoginRefresh or setHasAutoLogin
            // sets this again.
            hasAutoLogin = false;
            refreshedAfterAutoLogin = true;
            logLines.add("[updateTimestamp][Cost]" + (timestamp - this.lastRefreshTime));
        }

        @Override
        public String toString() {
            // Log labels differ from field names: timestampForLastSuccess is lastRefreshTime and
            // timestampForStartRefresh is refreshStartTime.
            return "[CacheInfo" +
                    "{hasAutoLogin=" + hasAutoLogin +
                    ", isBackground=" + isBackground +
                    ", nowTimestamp=" + nowTimestamp +
                    ", refreshedAfterAutoLogin=" + refreshedAfterAutoLogin +
                    ", timestampForLastSuccess=" + lastRefreshTime +
                    ", timestampForStartRefresh=" + refreshStartTime + '}' +
                    "]";
        }
    }
}
