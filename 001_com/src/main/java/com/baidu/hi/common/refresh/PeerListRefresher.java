/*
 * Schedules cache refresh type 2 through CacheRefreshManager at the current server time. When run,
 * the callback starts the CustomStickerSyncLogic list sync and then records the type 2 timestamp.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.CustomStickerSyncLogic;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * 类型2的刷新任务
 */
public class PeerListRefresher {
    private static RefreshCallback refresher;

    /**
     * 注册刷新任务
     */
    public static void schedule() {
        CacheRefreshManager.getInstance().shouldRefresh(
                2, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    static RefreshCallback getRefresher() {
        // A single lazily made instance, so schedule and refresh hand the manager one object for
        // type 2.
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            CustomStickerSyncLogic.getInstance().startListSync();
            // Stamped with the server time read after startListSync returns.
            CacheRefreshManager.getInstance().updateCacheTimestamp(2,
                    getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }
}
