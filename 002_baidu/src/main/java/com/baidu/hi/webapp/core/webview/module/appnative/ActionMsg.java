/*
 * Adapts two sources to one abstract callback: JsFunction calls pass any value, and network
 * changes arrive through ConnectionListener.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.jsbridge.module.WritableMapFactory;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter;
import com.baidu.hi.webapp.utils.JsFunction;

/**
 * A listener a module registers with the page's screen: when the screen calls it, a map value
 * arrives as the action (with its "action" key) and the value itself as the extra information.
 */
public abstract class ActionMsg implements JsFunction<Object>, AppMsgPresenter.ConnectionListener {

    @Override
    public final void call(Object value) {
        // A value that is not a WritableJBMap gives a null action but still arrives as the object;
        // for example, the String "ok" becomes callback(null, "ok").
        callback(value instanceof WritableJBMap ? (WritableJBMap) value : null, value);
    }

    /**
     * As a connection listener: the network answered, with its type, as a "success" action.
     */
    @Override
    public void onSuccess(int networkType) {
        WritableJBMap action = new WritableMapFactory();
        action.putString("action", "success");
        // networkType is boxed to an Integer and passed as the extra object.
        callback(action, networkType);
    }

    public abstract void callback(WritableJBMap action, Object object);
}
