/*
 * Sends a native status code to JS as a progress update, not as a final result, wrapped in a small
 * JSON string.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceAppModule$2 implements JsFunction<Integer> {
    final ServiceAppModule owner;
    final HiMap hiMap;

    ServiceAppModule$2(final ServiceAppModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    @Override
    public void call(final Integer errCode) {
        // Code 3 yields {"status":3}; because the string is built by concatenation, a null code
        // appears as null.
        this.hiMap.update("{\"status\":" + errCode + "}");
    }
}
