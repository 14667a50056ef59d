/*
 * Schedules cache refresh type 3 through CacheRefreshManager at the current server time. When run,
 * the callback asks SplashAdLogic to fetch splash screen info and then records the type 3
 * timestamp with the same callback.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.eapp.logic.SplashAdLogic;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * 类型3的刷新任务
 */
public class EappStaffRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                3, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * 获取刷新实例
     *
     * @return 刷新实例
     */
    static RefreshCallback getRefresher() {
        // Lazily made once, so schedule and refresh pass the manager the same object for type 3.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            SplashAdLogic.getInstance().fetchSplashScreenInfo(false);
            // Stamped with the server time read after fetchSplashScreenInfo returns.
            CacheRefreshManager.getInstance().updateCacheTimestamp(3,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
