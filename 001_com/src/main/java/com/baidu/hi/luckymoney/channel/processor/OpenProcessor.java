/*
 * Sends the open request for a lucky money and wraps the reply in an OpenResponse. A callback
 * hands any reply to setResponse, sendHttpRequest loads and waits with retries, and the stored
 * HTTP code is then mapped to a response.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.OpenRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.OpenResponse;
import com.baidu.hi.luckymoney.channel.response.Response;

/**
 * 提交打开
 */
public class OpenProcessor extends LuckyMoneyBaseProcessor {

    private final OpenRequest openRequest;

    public OpenProcessor(OpenRequest openRequest) {
        this.openRequest = openRequest;
    }

    @Override
    protected Response createResult() {
        return sendOpenRequest();
    }

    protected OpenResponse sendOpenRequest() {
        openRequest.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }

            @Override
            public void onSuccess(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }
        });

        // false means every attempt was still pending when its wait ended.
        if (!sendHttpRequest(openRequest)) {
            OpenResponse response = new OpenResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return response;
        }

        // 200 gives an OpenResponse built from the body; -1 becomes LOCAL_NETWORK_ERROR and -2
        // LOCAL_CANCELLED, and neither of those makes processWithRetry pause.
        if (getHttpCode() == 200) {
            return new OpenResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            //网络连接异常
            OpenResponse response = new OpenResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return response;
        } else if (getHttpCode() == -2) {
            OpenResponse response = new OpenResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return response;
        }

        OpenResponse response = new OpenResponse(null);
        response.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
        return response;
    }

    /**
     * Used as the log tag for every sendHttpRequest and waitForRetry message of this processor.
     */
    @Override
    public String getFileKey() {
        return "LuckyMoneyOpenProcessor";
    }
}
