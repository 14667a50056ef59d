/*
 * Performs one request with a TopicSetUploadSuccessLoader and returns a
 * TopicSetUploadSuccessResponse. requestUploadSuccess registers a recording listener, sends with
 * sendWithRetry and classifies what was recorded. Cancelling the processor forwards the same
 * loader to cancelLoader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicSetUploadSuccessResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicSetUploadSuccessLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicSetUploadSuccessProcessor extends BaseProcessor<TopicSetUploadSuccessResponse> {
    private final TopicSetUploadSuccessLoader loader;

    public TopicSetUploadSuccessProcessor(TopicSetUploadSuccessLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicSetUploadSuccessResponse doInBackground() {
        return requestUploadSuccess();
    }


    protected TopicSetUploadSuccessResponse requestUploadSuccess() {
        // The success and failure callbacks record replies in the same way, so a failure reply
        // with code 200 would still count as success below.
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
        // A failed send is reported as SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            TopicSetUploadSuccessResponse createshareResponse = new TopicSetUploadSuccessResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Requires code 200 and a body of at least one character.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicSetUploadSuccessResponse(getResponseText());
            }
        }
        // Reached for any other code or an empty body, and reported as UNKNOWN.
        TopicSetUploadSuccessResponse createshareResponse = new TopicSetUploadSuccessResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicSetUploadSuccessProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
