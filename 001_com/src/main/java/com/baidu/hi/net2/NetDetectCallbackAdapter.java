/*
 * Bridges native network-detection reports to an optional NetStatusListener; with no listener set,
 * reports are dropped.
 */
package com.baidu.hi.net2;

import com.baidu.hi.hicore.IHiCoreNetDetectCallback;

class NetDetectCallbackAdapter extends IHiCoreNetDetectCallback {

    final NetManager netManager;
    NetStatusListener listener = null;

    NetDetectCallbackAdapter(NetManager netManager) {
        this.netManager = netManager;
    }

    /**
     * Passing null stops forwarding.
     */
    void setListener(NetStatusListener listener) {
        this.listener = listener;
    }
    @Override
    public void reportNetStatus(String result) {
        if(listener != null) {
            listener.reportNetStatus(result);
        }
    }
}
