/*
 * Sends an app notification built from the page's data. GroupAppManager parses the data string and
 * the presenter sends the result. The outcome is reported twice: through the helper as soon as
 * notifySend returns, and later through the page's "callback" function. The later report comes
 * through a listener registered under LISTENER_NOTIFY_SEND before notifySend is called.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBListener;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 轻应用推送.
 */
public class NativeNotifyModule extends HiModule {

    private static final String TAG = "NativeNotifyModule";

    /**
     * 注册发送推送监听接口.
     */
    public static final String LISTENER_NOTIFY_SEND = "LISTENER_NOTIFY_SEND";

    @JSBridgeMethod
    public void send(final JBMap jbMap) {
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);
        try {
            String data = bridgeCallHelper.getDataString();

            LogUtil.I(TAG, "appnative_notify:: send data->" + data);

            AppNotification groupNotifyMessage = GroupAppManager.getInstance().parseNotifyMessage(data);
            if (groupNotifyMessage != null) {
                // The callback is looked up by name and may be absent, in which case the send
                // result is not passed on.
                final JBCallback jbCallback = jbMap.getCallback("callback");

                registerJsFunction(LISTENER_NOTIFY_SEND, new JBListener() {
                    @Override
                    public void onResult(Object... objects) {
                        // The listener expects a non-null Boolean as the first argument; this cast
                        // runs when the listener is called, outside the try below.
                        boolean isSuccess = ((Boolean) objects[0]).booleanValue();
                        if (jbCallback != null) {
                            jbCallback.apply(new Object[] {Boolean.valueOf(isSuccess)});
                        }
                    }
                });
                getWebSupport().notifySend(getWebSupport(), groupNotifyMessage);
            } else {

                bridgeCallHelper.fail();
                return;
            }

            // Runs only when parsing returns a notification, so the page receives a single reply.
            bridgeCallHelper.success();

        } catch (Exception e) {
            // An exception from parsing or sending ends the call with the exception's message as
            // the failure reason.
            bridgeCallHelper.fail(new Object[] {e.getMessage()});
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "notify"};
    }
}
