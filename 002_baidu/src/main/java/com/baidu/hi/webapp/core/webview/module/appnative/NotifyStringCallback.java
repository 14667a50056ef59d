/*
 * Forwards a string result from the native notify module to the page's JBCallback unchanged, with
 * no JSON wrapping. The call is skipped when no callback was given.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

final class NotifyStringCallback implements HiValueCallback<String> {

    /**
     * owner.
     */
    private final NativeNotifyModule owner;

    /**
     * result
     */
    private final JBCallback callback;

    /**
     * constructor.
     *
     * @param owner
     * @param callback
     */
    NotifyStringCallback(final NativeNotifyModule owner, final JBCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(String input) {
        // A null input is still delivered to the callback.
        if (callback != null) {
            callback.apply(input);
        }
    }
}
