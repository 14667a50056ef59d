/*
 * Lets the page start a QR code scan. getQrCode registers a listener under LISTENER_QR_CODE that
 * forwards the scan result through the caller's helper, then replies "success" right away.
 * getQrCodeCamera only calls the presenter and sends no reply.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.BridgeWebListener;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 扫描.
 */
public class NativeQrCodeModule extends HiModule {

    public static final String LISTENER_QR_CODE = "LISTENER_QR_CODE";

    @JSBridgeMethod
    public void getQrCode(JBMap jbMap) {

        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        registerJsFunction(LISTENER_QR_CODE, new BridgeWebListener(bridgeCallHelper) {

            @Override
            public void onResult(Object result) {
                bridgeCallHelper.success(new Object[] {result});
            }

        });
        // The listener is registered before the scan starts. The page gets "success" first and the
        // scan result later as a second reply.
        getWebSupport().getQrCode();
        bridgeCallHelper.success(new Object[] {"success"});
    }

    @JSBridgeMethod
    public void getQrCodeCamera(JBMap jbMap) {

        getWebSupport().getQrCodeCamera();

    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "qrcode"};

    }
}
