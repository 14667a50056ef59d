package com.baidu.hi.net2;

import com.baidu.hi.HiApplication;

/**
 * Sets the NetManager username to the name of the application type enum.
 */
class NetManagerInitTask implements Runnable {

    final NetManager netManager;

    NetManagerInitTask(NetManager netManager) {
        this.netManager = netManager;
    }
    @Override
    public void run() {
        netManager.setUsername(HiApplication.getAppType().name());
    }
}
