/*
 * Base for plugin calls that answer a page; subclasses supply the ok reply and the error reply.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.utils.PluginResultCallback;

/**
 * Turns the status a plugin call ends with into the page's answer: 0 is done, a negative status
 * (not supported, not installed, can't be loaded, stopped) an error. The plugin's reports
 * (positive statuses) are no answer.
 */
public abstract class PluginCallBackAdapter implements PluginResultCallback<Integer> {

    @Override
    public void call(Integer status) {
        // A null status is ignored, which also keeps the int comparisons below from unboxing null.
        if (status == null) {
            return;
        }
        // Examples: 0 gives callBackOk("0"); -2 gives callBackError(-2, "plugin error -2"); 3
        // gives no call.
        if (status == 0) {
            callBackOk(String.valueOf(status));
        } else if (status < 0) {
            callBackError(status, "plugin error " + status);
        }
    }

    public abstract void callBackOk(String response);

    public abstract void callBackError(int errCode, String message);
}
