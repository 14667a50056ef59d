/*
 * Immutable holder that pairs the request's target with the requester's ResponseCallback.
 * NetExecutor passes it unchanged to the handler along with the outcome.
 */
package com.baidu.searchbox.aps.net.base;

/**
 * A request's own data as it travels through {@link NetExecutor}: where it went and who is told
 * its outcome.
 */
public class RequestInfo {

    private final RequestParams requestParams;
    private final IResponseHandler.ResponseCallback<?> callback;

    public RequestInfo(RequestParams requestParams, IResponseHandler.ResponseCallback<?> callback) {
        this.requestParams = requestParams;
        this.callback = callback;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public IResponseHandler.ResponseCallback<?> getCallback() {
        return callback;
    }
}
