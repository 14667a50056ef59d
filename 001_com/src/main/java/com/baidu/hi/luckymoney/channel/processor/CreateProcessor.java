/*
 * Sends one create request on the background task and turns the outcome into a CreateResponse. The
 * callback stores the HTTP code, headers and body in the task, sendHttpRequest waits for them with
 * retries, and the stored code then picks the response: only 200 parses the body, and every other
 * path builds an empty response carrying a channel code. processWithRetry in the base class may
 * then pause before handing the result back.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.CreateRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.CreateResponse;
import com.baidu.hi.luckymoney.channel.response.Response;

/**
 * 创建提交
 */
public class CreateProcessor extends LuckyMoneyBaseProcessor {


    private final CreateRequest createRequest;

    public CreateProcessor(CreateRequest createRequest) {
        this.createRequest = createRequest;
    }

    @Override
    protected Response createResult() {
        return sendCreateRequest();
    }

    protected CreateResponse sendCreateRequest() {
        // Success and failure both go through setResponse, so the code checks below read one
        // stored result whichever path the request took.
        createRequest.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }

            @Override
            public void onSuccess(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }
        });

        // false means every attempt was still pending when its wait ended, so no HTTP code is
        // consulted and the timeout code is reported instead.
        if (!sendHttpRequest(createRequest)) {
            CreateResponse response = new CreateResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return response;
        }

        if (getHttpCode() == 200) {
            return new CreateResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            //网络连接异常
            CreateResponse response = new CreateResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return response;
        } else if (getHttpCode() == -2) {
            CreateResponse response = new CreateResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return response;
        }

        CreateResponse response = new CreateResponse(null);
        response.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
        return response;
    }

    @Override
    public String getFileKey() {
        return "LuckyMoneyCreateProcessor";
    }
}
