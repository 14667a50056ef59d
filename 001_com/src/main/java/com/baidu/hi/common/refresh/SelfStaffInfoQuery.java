/*
 * Runs the own staff info query as cache refresh type 21 and logs its steps through XPLoginlogger.
 * startQuery asks CacheRefreshManager about type 21 with the shared callback, whose refresh only
 * sends the query status command. The type 21 timestamp is written by stopQuery, not by refresh,
 * so completion is recorded only when stopQuery is called.
 */
package com.baidu.hi.common.refresh;

import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.logic.EmployeeGateLogic;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * self staff info query
 *
 */
public class SelfStaffInfoQuery {
    private static RefreshCallback refresher;

    /**
     * Registers the query task
     *
     */
    public static void startQuery() {
        XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.selfStaffInfo, "begin query self staff info");
        // Type 21. shouldRefresh returns false when the task was not registered.
        boolean needRefresh = CacheRefreshManager.getInstance().shouldRefresh(21,
                getRefresher(), ServerTimeManager.getInstance().getServerTime());
        // On false only the "end" entry is logged, closing the "begin" entry written above.
        if (!needRefresh) {
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.selfStaffInfo, "end");
        }
    }

    /**
     * Stops the query task
     *
     */
    public static void stopQuery() {
        // The timestamp takes the server time at the moment stopQuery runs.
        CacheRefreshManager.getInstance().updateCacheTimestamp(21,
                getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * One lazily made callback is shared by startQuery and stopQuery, so both name the same object
     * for type 21.
     */
    private static RefreshCallback getRefresher() {
        if (refresher == null) {
            refresher = new RefreshCallback();
        }
        return refresher;
    }

    static class RefreshCallback implements Refreshable {

        @Override
        public void refresh() {
            // Unlike the refresh callbacks in the other refresher classes, this one records no
            // timestamp; stopQuery does.
            EmployeeGateLogic.sendQueryStatusCommand();
        }
    }
}
