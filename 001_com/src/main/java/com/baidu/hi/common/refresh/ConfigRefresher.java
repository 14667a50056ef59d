/*
 * Schedules cache refresh type 4 through CacheRefreshManager at the current server time. When run,
 * the callback asks ConfigManager to fetch config with a null argument and then records the type 4
 * timestamp.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.ConfigManager;

/**
 * 类型4的刷新任务
 */
public class ConfigRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                4, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    static RefreshCallback getRefresher() {
        // A single lazily made instance, so schedule and refresh hand the manager one object for
        // type 4.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            ConfigManager.getInstance().fetchConfig(null);
            // Stamped with the server time read after fetchConfig returns.
            CacheRefreshManager.getInstance().updateCacheTimestamp(4,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
