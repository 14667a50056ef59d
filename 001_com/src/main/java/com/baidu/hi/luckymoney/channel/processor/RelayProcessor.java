/*
 * Sends a relay request over HTTP and maps the result to a RelayResponse. buildRelayResult puts a
 * callback on the request that stores the reply through setResponse, then calls sendHttpRequest
 * and branches on the stored HTTP code. A 200 reply is parsed from its text. A failed send, the
 * local codes -1 and -2, and any other HTTP code each give an empty response with a matching error
 * code.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.RelayRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.RelayResponse;
import com.baidu.hi.luckymoney.channel.response.Response;
import com.baidu.hi.http.HttpHeader;

/**
 * relay转发出去
 */
public class RelayProcessor extends LuckyMoneyBaseProcessor {
    private final RelayRequest channel;

    public RelayProcessor(final RelayRequest channel) {
        this.channel = channel;
    }

    @Override
    protected Response createResult() {
        // Delegates so that callers holding this class can use buildRelayResult and get a
        // RelayResponse without a cast.
        return buildRelayResult();
    }

    protected RelayResponse buildRelayResult() {
        // Both outcomes go through setResponse, which feeds getHttpCode and getResponseText below;
        // it must be set before sendHttpRequest.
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

        // A false return skips the code checks and reports LOCAL_SEND_TIMEOUT.
        if(!sendHttpRequest(channel)) {
            RelayResponse r = new RelayResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return r;
        }

        // Example: code 503 matches none of 200, -1 or -2 and ends as SERVER_UNKNOWN_ERROR.
        if (getHttpCode() == 200) {
            return new RelayResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            RelayResponse r = new RelayResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return r;
        } else if (getHttpCode() == -2) {
            RelayResponse r = new RelayResponse(null);
            r.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return r;
        } else {
            RelayResponse r = new RelayResponse(null);
            r.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
            return r;
        }
    }

    @Override
    public String getFileKey() {
        return "LuckyMoneyRelayProcessor";
    }
}
