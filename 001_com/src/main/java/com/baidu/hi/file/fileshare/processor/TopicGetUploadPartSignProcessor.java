/*
 * Sends one request through a TopicGetUploadPartSignLoader and returns a
 * TopicGetUploadPartSignResponse. The listener installed in requestUploadPartSign stores each
 * reply through setResponse, and the checks after sendWithRetry read it back with getHttpCode and
 * getResponseText. Cancelling the processor passes the same loader to cancelLoader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicGetUploadPartSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicGetUploadPartSignLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicGetUploadPartSignProcessor extends BaseProcessor<TopicGetUploadPartSignResponse> {
    private final TopicGetUploadPartSignLoader loader;

    public TopicGetUploadPartSignProcessor(TopicGetUploadPartSignLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicGetUploadPartSignResponse doInBackground() {
        return requestUploadPartSign();
    }


    protected TopicGetUploadPartSignResponse requestUploadPartSign() {
        // The listener is set before sending so that the reply is recorded where the checks below
        // look for it; both callbacks record in the same way.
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
        // When sendWithRetry reports failure, the answer is SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            TopicGetUploadPartSignResponse createshareResponse = new TopicGetUploadPartSignResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // For example, a 200 with body "{}" is parsed, while a 200 with an empty body is not.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicGetUploadPartSignResponse(getResponseText());
            }
        }
        // Fallback for non-200 codes and empty or null bodies.
        TopicGetUploadPartSignResponse createshareResponse = new TopicGetUploadPartSignResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicGetUploadPartSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
