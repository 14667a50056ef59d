/*
 * Schedules cache refresh type 1 through CacheRefreshManager at the current server time. When run,
 * the callback starts an AppUpdater update check and then records the type 1 timestamp with the
 * same callback.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.update.AppUpdater;

/**
 * 类型1的刷新任务
 */
public class ContactsRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                1, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    static RefreshCallback getRefresher() {
        // A single lazily made instance, so schedule and refresh hand the manager one object for
        // type 1.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            AppUpdater.getInstance().checkUpdate(false, true);
            // Stamped with the server time read after checkUpdate returns.
            CacheRefreshManager.getInstance().updateCacheTimestamp(1,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
