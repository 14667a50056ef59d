/*
 * Wraps a single request made by a TopicGetUploadSignLoader into a TopicGetUploadSignResponse.
 * requestUploadSign attaches a listener, sends with sendWithRetry, then checks the recorded code
 * and text. Failures return a response built from null with resultCode set, so callers always get
 * an object.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicGetUploadSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicGetUploadSignLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicGetUploadSignProcessor extends BaseProcessor<TopicGetUploadSignResponse> {
    private final TopicGetUploadSignLoader loader;

    public TopicGetUploadSignProcessor(TopicGetUploadSignLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicGetUploadSignResponse doInBackground() {
        return requestUploadSign();
    }


    protected TopicGetUploadSignResponse requestUploadSign() {
        // Both callbacks call setResponse with their arguments unchanged, so failure replies are
        // stored just like successes.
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
        // A send that does not succeed is reported as SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            TopicGetUploadSignResponse createshareResponse = new TopicGetUploadSignResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Parsed only when the code is 200 and the body is non-empty.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicGetUploadSignResponse(getResponseText());
            }
        }
        // Every other case, such as a 500 or an empty 200, becomes UNKNOWN.
        TopicGetUploadSignResponse createshareResponse = new TopicGetUploadSignResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicGetUploadSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
