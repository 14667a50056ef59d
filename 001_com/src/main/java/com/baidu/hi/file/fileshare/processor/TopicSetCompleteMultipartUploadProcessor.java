/*
 * Sends one request through a TopicSetCompleteMultipartUploadLoader and maps the reply to a
 * TopicSetCompleteMultipartUploadResponse. The flow is listener registration, then sendWithRetry,
 * then a check of the HTTP code and body that the listener stored. Three outcomes are possible: a
 * parsed response, SEND_TIMEOUT, or UNKNOWN.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicSetCompleteMultipartUploadResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicSetCompleteMultipartUploadLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicSetCompleteMultipartUploadProcessor extends BaseProcessor<TopicSetCompleteMultipartUploadResponse> {
    private final TopicSetCompleteMultipartUploadLoader loader;

    public TopicSetCompleteMultipartUploadProcessor(TopicSetCompleteMultipartUploadLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicSetCompleteMultipartUploadResponse doInBackground() {
        return requestCompleteMultipartUpload();
    }


    protected TopicSetCompleteMultipartUploadResponse requestCompleteMultipartUpload() {
        // Registered before the send; both callbacks store the reply identically, leaving the
        // decision to the stored code and text.
        loader.setResultListener(new ResultListener() {

            @Override
            public void onSuccess(int code, HttpHeader[] headers, String response) {

                setResponse(code, headers, response);
            }

            @Override
            public void onFailure(int httpCode, HttpHeader[] headers, String response) {

                setResponse(httpCode, headers, response);
            }
        });
        // A send that ends in failure yields SEND_TIMEOUT without looking at any stored code.
        if (!sendWithRetry(loader)) {
            TopicSetCompleteMultipartUploadResponse createshareResponse = new TopicSetCompleteMultipartUploadResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // A 200 with non-empty text is the only case handed to the response constructor for
            // parsing.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicSetCompleteMultipartUploadResponse(getResponseText());
            }
        }
        // Covers non-200 codes and a 200 whose body is null or empty, for instance a 403 reply.
        TopicSetCompleteMultipartUploadResponse createshareResponse = new TopicSetCompleteMultipartUploadResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicSetCompleteMultipartUploadProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
