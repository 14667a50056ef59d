/*
 * Schedules cache refresh type 17 through CacheRefreshManager at the current server time. When
 * run, the callback refreshes FollowLogic and then records the type 17 timestamp with the same
 * shared callback.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.FollowLogic;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * 类型17的刷新任务
 */
public class ChatRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                17, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    static RefreshCallback getRefresher() {
        // A single lazily made instance, so schedule and refresh hand the manager one object for
        // type 17.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            FollowLogic.getInstance().refreshAll();
            // Stamped with the server time read after refreshAll returns.
            CacheRefreshManager.getInstance().updateCacheTimestamp(17,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
