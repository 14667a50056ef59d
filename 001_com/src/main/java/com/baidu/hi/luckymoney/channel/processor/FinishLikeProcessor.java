/*
 * Submits the request that ends a like round and maps its outcome to a FinishLikeResponse. It
 * installs a callback that records the HTTP result in the task, sends through the base class's
 * retrying sendHttpRequest, then reads the recorded code: 200 yields a response parsed from the
 * body, -1 a network error, -2 a cancellation, and anything else SERVER_UNKNOWN_ERROR.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.FinishRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.FinishLikeResponse;
import com.baidu.hi.luckymoney.channel.response.Response;

/**
 * 结束点赞
 */
public class FinishLikeProcessor extends LuckyMoneyBaseProcessor {

    private final FinishRequest finishLikeRequest;

    public FinishLikeProcessor(FinishRequest finishLikeRequest) {
        this.finishLikeRequest = finishLikeRequest;
    }

    @Override
    protected Response createResult() {
        return sendFinishLikeRequest();
    }

    /**
     * The callback is set before sending because the code checks below read only what setResponse
     * stored.
     */
    protected FinishLikeResponse sendFinishLikeRequest() {
        finishLikeRequest.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }

            @Override
            public void onSuccess(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }
        });

        if (!sendHttpRequest(finishLikeRequest)) {
            FinishLikeResponse response = new FinishLikeResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return response;
        }

        if (getHttpCode() == 200) {
            return new FinishLikeResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            //网络连接异常
            FinishLikeResponse response = new FinishLikeResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return response;
        } else if (getHttpCode() == -2) {
            FinishLikeResponse response = new FinishLikeResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return response;
        }

        // Any code other than 200, -1 or -2, such as 404 or 500, lands here; SERVER_UNKNOWN_ERROR
        // is one of the codes for which processWithRetry adds a random pause before returning.
        FinishLikeResponse response = new FinishLikeResponse(null);
        response.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
        return response;
    }

    @Override
    public String getFileKey() {
        return "LuckyMoneyFinishLikeProcessor";
    }
}
