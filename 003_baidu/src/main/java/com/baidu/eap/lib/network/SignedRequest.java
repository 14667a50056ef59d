package com.baidu.eap.lib.network;

/** Marker for requests whose query must be signed. */
public interface SignedRequest {
}
