/*
 * Puts a one-shot flag in front of JSFunctionRegeditCallback.call, so the value reaches onCall at
 * most once.
 */
package com.baidu.hi.webapp.core.webview.module.service;

/**
 * A listener told only of the first time the screen calls it; later calls are dropped.
 */
public abstract class OnceJSFunctionRegeditCallback extends JSFunctionRegeditCallback {

    private boolean called;

    @Override
    public void call(Object value) {
        // The flag is tested and set under one lock, so of two racing first calls only one gets
        // through; the forwarding below runs outside the lock.
        synchronized (this) {
            if (called) {
                return;
            }
            called = true;
        }
        super.call(value);
    }
}
