/*
 * Sends a new BindErrorTipsRequest through the NetworkClient on each call and returns the response
 * it gets back. Failures surface as AuthException from the client.
 */
package com.baidu.eap.lib.internal;

import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.network.NetworkClient;
import com.baidu.eap.lib.requests.BindErrorTipsRequest;

public class BindErrorTipsFetcher {

    private NetworkClient networkClient;

    private NetworkClient getNetworkClient() {
        return networkClient;
    }

    public BindErrorTipsFetcher(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    public BindErrorTipsRequest.Response fetchBindErrorTips() throws AuthException {
        return getNetworkClient().execute(new BindErrorTipsRequest());
    }

}
