/*
 * Schedules cache refresh type 18 through CacheRefreshManager, stamped with the server time from
 * ServerTimeManager. schedule and the callback both get their callback from getRefresher, so the
 * manager is handed one shared RefreshCallback for this type.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.PhoneContactLogic;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * 类型18的刷新任务
 */
public class AccountRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                18, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    static RefreshCallback getRefresher() {
        // Created on first use and reused afterwards, so shouldRefresh and updateCacheTimestamp
        // receive the same object.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            // Starts the phone contact sync, then reports type 18 finished with the same callback.
            PhoneContactLogic.getInstance().startListSync();
            // The timestamp takes the server time read after startListSync returns, not the time
            // the refresh began.
            CacheRefreshManager.getInstance().updateCacheTimestamp(18,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
