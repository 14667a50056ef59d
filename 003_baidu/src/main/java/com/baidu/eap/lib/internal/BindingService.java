/*
 * Exposes bind error tip fetching by delegating to a BindErrorTipsFetcher. The factory builds it
 * with the shared NetworkClient-backed fetcher and the same SecretHolder it gives the session
 * manager.
 */
package com.baidu.eap.lib.internal;

import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.a.a.a.SecretHolder;
import com.baidu.eap.lib.requests.BindErrorTipsRequest;

public class BindingService {
    private BindErrorTipsFetcher fetcher;
    private SecretHolder cipher;

    public BindingService(BindErrorTipsFetcher fetcher, SecretHolder cipher) {
        this.fetcher = fetcher;
        this.cipher = cipher;
    }


    public BindErrorTipsRequest.Response fetchBindErrorTips() throws AuthException {
        return fetcher.fetchBindErrorTips();
    }

}
