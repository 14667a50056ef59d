package com.baidu.hi.net2;

import com.baidu.hi.HiApplication;

/**
 * Sets the NetManager username to the name of the application status enum.
 */
class NetManagerInitTask implements Runnable {

    final NetManager netManager;

    NetManagerInitTask(NetManager netManager) {
        this.netManager = netManager;
    }
    @Override
    public void run() {
        netManager.setUsername(HiApplication.getAppStatus2().name());
    }
}
