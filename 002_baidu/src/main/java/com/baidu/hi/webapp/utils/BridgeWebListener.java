/*
 * Base for listeners that turn each event value from the screen into an onResult call, keeping the
 * bridge call so that subclasses can answer the page through helper.
 */
package com.baidu.hi.webapp.utils;

/**
 * A page's listener for a screen event (a title tap, a scanned code) that answers the bridge call
 * it was registered by.
 */
public abstract class BridgeWebListener implements JsFunction<Object> {

    /** The bridge call the listener answers. */
    protected final BridgeCallHelper helper;

    public BridgeWebListener(BridgeCallHelper helper) {
        this.helper = helper;
    }

    public abstract void onResult(Object result);

    @Override
    public void call(Object value) {
        onResult(value);
    }
}
