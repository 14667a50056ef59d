/*
 * Refreshes the apps screen after one app changed its place, by running the presenter's whole
 * query again.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.utils.LogUtil;

/**
 * Runs after an app was shown among, or hidden from, the usual apps: the lists are read again, so
 * the app appears in its new place.
 */
class ShowHidedTask implements Runnable {
    final EappPresenter presenter;
    final long agentId;

    ShowHidedTask(EappPresenter presenter, long agentId) {
        this.presenter = presenter;
        this.agentId = agentId;
    }

    @Override
    public void run() {
        LogUtil.I("EappPresenter", "ShowHidedTask:: agentId->" + agentId);
        // The agent id only goes to the log; every list is rebuilt, not just the row of the moved
        // app.
        presenter.queryEapp();
    }
}
