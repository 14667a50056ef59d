/*
 * Drives one request through a TopicGetInitMultiUploadLoader and wraps the result in a
 * TopicGetInitMultiUploadResponse. requestInitMultiUpload registers a listener that records every
 * reply, sends with sendWithRetry, and then reads the recorded code and body. The loader is also
 * the object handed to cancelLoader when the processor is cancelled.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicGetInitMultiUploadResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicGetInitMultiUploadLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicGetInitMultiUploadProcessor extends BaseProcessor<TopicGetInitMultiUploadResponse> {
    private final TopicGetInitMultiUploadLoader loader;

    public TopicGetInitMultiUploadProcessor(TopicGetInitMultiUploadLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicGetInitMultiUploadResponse doInBackground() {
        return requestInitMultiUpload();
    }


    protected TopicGetInitMultiUploadResponse requestInitMultiUpload() {
        // Success and failure replies are recorded identically, so the outcome below depends only
        // on the stored code and text.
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
        // A failed send returns SEND_TIMEOUT and skips the code checks.
        if (!sendWithRetry(loader)) {
            TopicGetInitMultiUploadResponse createshareResponse = new TopicGetInitMultiUploadResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // A 200 needs a non-null, non-empty body to be parsed; a 200 with "" ends as UNKNOWN.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicGetInitMultiUploadResponse(getResponseText());
            }
        }
        // Any code other than 200, including -1, lands here as UNKNOWN.
        TopicGetInitMultiUploadResponse createshareResponse = new TopicGetInitMultiUploadResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicGetInitMultiUploadProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
