/*
 * Loads the list of lucky moneys and returns a QueryListResponse. A callback records the reply
 * through setResponse, sendHttpRequest loads and waits under the retry policy, and the stored HTTP
 * code is then translated: a 200 becomes a response parsed from the text, and every other outcome
 * an empty response holding a channel code.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.request.QueryListRequest;
import com.baidu.hi.luckymoney.channel.request.RequestCallback;
import com.baidu.hi.luckymoney.channel.response.QueryListResponse;
import com.baidu.hi.luckymoney.channel.response.Response;

/**
 * 获取红包列表
 */

public class QueryListProcessor extends LuckyMoneyBaseProcessor {

    private final QueryListRequest queryListRequest;

    public QueryListProcessor(QueryListRequest queryListRequest) {
        this.queryListRequest = queryListRequest;
    }

    @Override
    protected Response createResult() {
        return sendQueryListRequest();
    }

    protected QueryListResponse sendQueryListRequest() {
        queryListRequest.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }

            @Override
            public void onSuccess(int httpCode, HttpHeader[] headers, String responseText) {
                setResponse(httpCode, headers, responseText);
            }
        });

        // Checked first because a timed-out send leaves the task still pending, with nothing
        // recorded to classify.
        if (!sendHttpRequest(queryListRequest)) {
            QueryListResponse response = new QueryListResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return response;
        }

        if (getHttpCode() == 200) {
            return new QueryListResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            //网络连接异常
            QueryListResponse response = new QueryListResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR);
            return response;
        } else if (getHttpCode() == -2) {
            QueryListResponse response = new QueryListResponse(null);
            response.setCode(LM_CHANNEL_CODE.LOCAL_CANCELLED);
            return response;
        }

        // Fallback for any code outside 200, -1 and -2, such as 401; SERVER_UNKNOWN_ERROR makes
        // processWithRetry add a random pause before the caller gets this response.
        QueryListResponse response = new QueryListResponse(null);
        response.setCode(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR);
        return response;
    }


    @Override
    public String getFileKey() {
        return "LuckyMoneyQueryListProcessor";
    }
}
