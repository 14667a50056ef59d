/*
 * Stand-in for the browser engine's client-certificate request (com.baidu.webkit.sdk.ClientCertRequest):
 * the engine is Android's own WebView here, and this request carries the calls over to the framework's.
 */
package com.baidu.webkit.sdk;

public class ClientCertRequest {

    private final android.webkit.ClientCertRequest request;

    public ClientCertRequest(android.webkit.ClientCertRequest request) {
        this.request = request;
    }

    public String getHost() {
        return request.getHost();
    }

    public void cancel() {
        request.cancel();
    }

    public void ignore() {
        request.ignore();
    }
}
