/*
 * Single-method callback pairing a result with the protocolId of the call that produced it.
 */
package com.baidu.searchbox.plugin.api;

/**
 * Receives the result of a call that a plugin made into the host.
 */
public interface HostInvokeCallback {
    void onResult(int protocolId, Object result);
}
