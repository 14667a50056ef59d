/*
 * Reports a native boolean outcome to JS as a successful call whose payload is a map holding that
 * flag under "success".
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceAppModule$3 implements JsFunction<Boolean> {
    final ServiceAppModule owner;
    final HiMap hiMap;

    ServiceAppModule$3(final ServiceAppModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    @Override
    public void call(final Boolean success) {
        WritableJBMap writableJBMap = new WritableJBMap.Create();
        writableJBMap.putBoolean("success", success);
        // The bridge call succeeds even when the flag is false, so JS must read the flag to learn
        // the outcome.
        this.hiMap.success(writableJBMap);
    }
}
