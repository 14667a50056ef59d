/*
 * A null result does nothing at all. Otherwise the real-name launch always happens first, and the
 * success reply follows only when both the map and its onsuccess entry exist.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.luckymoney.logic.CertificationResultEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic.CertificationResultCallback;

/**
 * Takes a certification result to the real-name check, then tells JS it succeeded.
 */
class ServiceWalletCertificationListener implements CertificationResultCallback {
    private final ServiceWalletModule module;
    /**
     * Holds the page's callbacks for this request. It may be null, in which case the launch still
     * happens but no reply is sent.
     */
    private final JBMap jbMap;

    ServiceWalletCertificationListener(ServiceWalletModule module, JBMap jbMap) {
        this.module = module;
        this.jbMap = jbMap;
    }

    @Override
    public void onResult(CertificationResultEvent result) {
        if (result != null) {
            // The context is read from the module when the result arrives, together with the
            // result's sp number and service type.
            LuckyMoneyLogic.getInstance().goToRNAuth(module.getContext(), result.getSpNo(), result.getServiceType());
            if (jbMap != null) {
                JBCallback jbCallback = jbMap.getCallback("onsuccess");
                if (jbCallback != null) {
                    jbCallback.apply(true);
                }
            }
        }
    }
}
