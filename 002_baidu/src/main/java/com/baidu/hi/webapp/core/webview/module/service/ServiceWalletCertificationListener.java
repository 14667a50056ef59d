package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.luckymoney.logic.CertificationManager;
import com.baidu.hi.luckymoney.logic.CertificationManager.CertificationListener;
import com.baidu.hi.luckymoney.logic.CertificationResultEvent;

/**
 * Forwards a certification result to the manager, then tells JS it succeeded.
 */
class ServiceWalletCertificationListener implements CertificationListener {
    private final ServiceWalletModule module;
    private final JBMap jbMap;

    ServiceWalletCertificationListener(ServiceWalletModule module, JBMap jbMap) {
        this.module = module;
        this.jbMap = jbMap;
    }

    @Override
    public void onResult(CertificationResultEvent result) {
        // A null result skips both the notification and the JS callback.
        if (result != null) {
            CertificationManager.instance().notifyResult(ServiceWalletModule.getActivity(module), result.getSpNo(), result.getServiceType());
            if (jbMap != null) {
                JBCallback jbCallback = jbMap.getCallback("onsuccess");
                if (jbCallback != null) {
                    // The onsuccess callback always gets true; no failure path reaches JS from
                    // here.
                    jbCallback.apply(true);
                }
            }
        }
    }
}
