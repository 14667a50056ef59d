/*
 * Turns an integer error code from a native call into the JS bridge result held in hiMap: zero
 * completes the call and any other value fails it.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceAppModule$1 implements JsFunction<Integer> {
    final ServiceAppModule owner;
    final HiMap hiMap;

    ServiceAppModule$1(final ServiceAppModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    @Override
    public void call(final Integer errCode) {
        if (errCode == 0) {
            this.hiMap.complete();
        } else {
            // For example, code 5 fails the call with the message "Error 5".
            this.hiMap.fail("Error " + errCode);
        }
    }
}
