/*
 * Sends a try-open request over HTTP and converts the reply into a TryopenResponse.
 * buildTryopenResult first routes both callback outcomes into setResponse, then sends with
 * sendHttpRequest. It then checks the stored HTTP code in order: 200 parses the response text, -1
 * and -2 become local network error and cancellation, and anything else becomes an unknown server
 * error. A failed send short-circuits to a send timeout.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.request.TryopenRequest;
import com.baidu.hi.luckymoney.channel.response.Response;
import com.baidu.hi.luckymoney.channel.response.TryopenResponse;
import com.baidu.hi.http.HttpHeader;

/**
 * 尝试开红包请求处理
 */
public class TryopenProcessor extends LuckyMoneyBaseProcessor {
    private final TryopenRequest channel;

    public TryopenProcessor(final TryopenRequest channel) {
        this.channel = channel;
    }

    @Override
    protected Response createResult() {
        // Returns the TryopenResponse built by buildTryopenResult, which is also available to
        // subclasses with its narrower type.
        return buildTryopenResult();
    }

    protected TryopenResponse buildTryopenResult() {
        // The callback is the only path by which the reply reaches setResponse, so it is attached
        // before sending.
        channel.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String responseText) {
                setResponse(statusCode, headers, responseText);
            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String responseText) {
                setResponse(statusCode, headers, responseText);
            }
        });

        // No HTTP code is consulted on this path; the response carries only LOCAL_SEND_TIMEOUT.
        if(!sendHttpRequest(channel)) {
            TryopenResponse r = new TryopenResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return r;
        }

        // Example: a 200 reply keeps its body, while a 401 gets a null body and
        // SERVER_UNKNOWN_ERROR.
        if (getHttpCode() == 200) {
            return new TryopenResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            TryopenResponse r = new TryopenResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return r;
        } else if (getHttpCode() == -2) {
            TryopenResponse r = new TryopenResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return r;
        } else {
            TryopenResponse r = new TryopenResponse(null);
            r.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
            return r;
        }
    }

    @Override
    public String getFileKey() {
        return "LuckyMoneyTryopenProcessor";
    }
}
