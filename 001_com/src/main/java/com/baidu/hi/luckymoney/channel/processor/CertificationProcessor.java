/*
 * Sends a certification query over HTTP and turns the outcome into a QueryCertificationResponse.
 * createResult first puts a callback on the request that stores status code, headers and body
 * through setResponse. It then calls sendHttpRequest and reads the stored code back through
 * getHttpCode to choose the response. Only a 200 reply carries server text; every other outcome
 * yields an empty response with an error code.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.QueryCertificationRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.QueryCertificationResponse;
import com.baidu.hi.luckymoney.channel.response.Response;
import com.baidu.hi.http.HttpHeader;

/**
 * 实名认证请求
 */
public class CertificationProcessor extends LuckyMoneyBaseProcessor {
    /**
     * Request object that createResult sends; each call to createResult replaces its callback.
     */
    private final QueryCertificationRequest channel;

    public CertificationProcessor(final QueryCertificationRequest channel) {
        this.channel = channel;
    }

    @Override
    protected Response createResult() {
        // Success and failure are stored the same way, so the branches below tell them apart only
        // by the stored HTTP code. BaseRequest hands every outcome to this callback, so it is set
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

        // When sending reports false, the stored code is never read and the result is a send
        // timeout.
        if(!sendHttpRequest(channel)) {
            QueryCertificationResponse r = new QueryCertificationResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return r;
        }

        // The codes -1 and -2 map to local network error and cancellation. Any other code, for
        // example 404 or 500, becomes SERVER_UNKNOWN_ERROR.
        if (getHttpCode() == 200) {
            return new QueryCertificationResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            QueryCertificationResponse r = new QueryCertificationResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return r;
        } else if (getHttpCode() == -2) {
            QueryCertificationResponse r = new QueryCertificationResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return r;
        } else {
            QueryCertificationResponse r = new QueryCertificationResponse(null);
            r.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
            return r;
        }
    }

    @Override
    public String getFileKey() {
        return "QueryCertificationProcessor";
    }
}
