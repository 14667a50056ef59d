/*
 * Starts and stops shake detection for a web page under "device" and "shake". start registers a
 * callback under LISTENER_SHAKE in the inherited listener registry, then turns on the web support
 * object's shake listener. Each time the registered callback fires, the page gets "success". stop
 * turns the shake listener off.
 */
package com.baidu.hi.webapp.core.webview.module.device;

import com.baidu.hi.webapp.core.webview.module.appnative.ActionMsg;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

@SuppressWarnings("unused")
public class DeviceShakeModule extends HiModule {
    @Override
    public String[] getMultiModule() {
        return new String[]{"device", "shake"};
    }

    /**
     * Registry key shared between start and the native code that reports a shake.
     */
    public static final String LISTENER_SHAKE = "LISTENER_SHAKE";
    /** 监听摇一摇
     * @param map 回调map
     */
    @JSBridgeMethod
    public void start(final JBMap map){
            BridgeCallHelper helper = new BridgeCallHelper(map);
        try {
            // Registered before the shake listener starts; complete below only acknowledges the
            // start, while later shakes arrive as success.
            registerJsFunction(LISTENER_SHAKE, new ActionMsg() {
                @Override
                public void callback(WritableJBMap action, Object message) {
                    helper.success("success");
                }
            });

            getWebSupport().startShakeListener();
            helper.complete();
            return;
        }
        catch (Exception e){
            // Any exception from registering or starting gives fail.
            helper.fail("fail");
        }
    }

    /** 停止监听摇一摇
     * @param map 回调map
     */
    @JSBridgeMethod
    public void stop(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        try {
            // Only the listener is stopped; the callback registered by start is not removed here.
            getWebSupport().stopShakeListener();
            helper.complete();
            return;
        }
        catch (Exception e){
            helper.fail("fail");
        }
    }
}
