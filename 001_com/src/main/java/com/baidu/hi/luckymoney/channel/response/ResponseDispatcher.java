/*
 * Routes a stored outcome of a request to its RequestCallback, looked up by request id. dispatch
 * removes the pending entry first, so each outcome is delivered at most once and an unknown id
 * does nothing. The entry's method name then selects success, failure or no call. Failures caused
 * by an IOException are dropped, and a cancel produces no callback.
 */
package com.baidu.hi.luckymoney.channel.response;

import com.baidu.hi.luckymoney.channel.request.RequestCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ResponseDispatcher {

    private static final Map<String, CallbackResult> pendingCallbacks = new HashMap<>();

    public static void dispatch(RequestCallback callback, String requestID) {
        CallbackResult result = pendingCallbacks.remove(requestID);
        if (result == null) {
            return;
        }

        switch (result.getMethod()) {
            case "onSuccess":
                // Headers are passed as null; only the status code and body reach the callback.
                callback.onSuccess(result.getStatusCode(), null, result.getBody());
                break;
            case "onFailure":
                // IO 异常导致的失败不回调
                if (!(result.getThrowable() instanceof IOException)) {
                    callback.onFailure(result.getStatusCode(), null, result.getBody());
                }
                break;
            case "onCancel":
                break;
        }
    }

    /**
     * A recorded outcome: which callback method to call, the status code and body, and any
     * throwable.
     */
    private static class CallbackResult {
        private String method;
        private String body;
        private int statusCode;
        private Throwable throwable;

        String getMethod() {
            return method;
        }

        String getBody() {
            return body;
        }

        int getStatusCode() {
            return statusCode;
        }

        Throwable getThrowable() {
            return throwable;
        }
    }
}
