/*
 * Lets web pages read the network type and watch connection changes, registered under "device" and
 * "connection". get reads the NetworkUtil type code once. listener installs an ActionMsg on the
 * web support object; each time it fires, the callback re-reads the code and reports it to the
 * page.
 */
package com.baidu.hi.webapp.core.webview.module.device;

import com.baidu.hi.webapp.core.webview.module.appnative.ActionMsg;

import com.baidu.hi.HiApplication;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

@SuppressWarnings("unused")
public class DeviceConnectModule extends HiModule {

    @Override
    public String[] getMultiModule() {
        return new String[]{"device", "connection"};
    }

    /** 获取网络类型
     * @return 网络类型码
     */
    @JSBridgeMethod
    public int get(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // The code is both sent to the page as a string and returned directly as the bridge
        // method's value.
        int type = NetworkUtil.getNetworkTypeCode(HiApplication.context);
        helper.success(String.valueOf(type));
        return type;
    }

    /** 监听连接状态
     * @param map 回调map
     * @finishData 网络类型码
     */
    @JSBridgeMethod
    public void listener(final JBMap map){
        final BridgeCallHelper helper = new BridgeCallHelper(map);
        try {
            getWebSupport().setConnectionListener(new ActionMsg() {
                @Override
                public void callback(WritableJBMap action, Object extralInfo) {
                    int code = NetworkUtil.getNetworkTypeCode(HiApplication.context);
                    // Each event reads the current code rather than one cached at registration; an
                    // action string equal to ActionType.success sends the code, anything else
                    // sends fail.
                    if(ActionType.success.equals(action.getString("action"))){
                        helper.success(code);
                    }
                    else{
                        helper.fail("fail");
                    }
                }
            });
        }
        catch (Exception e){
            // Only an exception while installing the listener fails here; later failures come from
            // the callback above.
            helper.fail("fail");
        }
        return;
    }
}
