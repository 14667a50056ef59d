/*
 * Sends one request through the supplied loader and turns its outcome into a
 * TopicGetDownloadSignResponse. doInBackground calls requestDownloadSign, which registers a
 * listener, sends with sendWithRetry, and then classifies the stored HTTP code and body. Every
 * path returns a response object, and failures carry a resultCode instead of parsed text.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.TopicGetDownloadSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.TopicGetDownloadSignLoader;
import com.baidu.hi.http.HttpHeader;

public class TopicGetDownloadSignProcessor extends BaseProcessor<TopicGetDownloadSignResponse> {
    private final TopicGetDownloadSignLoader loader;

    public TopicGetDownloadSignProcessor(TopicGetDownloadSignLoader loader) {
        this.loader = loader;
    }


    @Override
    protected TopicGetDownloadSignResponse doInBackground() {
        return requestDownloadSign();
    }


    protected TopicGetDownloadSignResponse requestDownloadSign() {
        // Both callbacks store the code, headers and body the same way, so the checks below go by
        // the stored code and text alone, not by which callback fired.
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
        // If sending gives up, the result is SEND_TIMEOUT regardless of anything stored.
        if (!sendWithRetry(loader)) {
            TopicGetDownloadSignResponse createshareResponse = new TopicGetDownloadSignResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Only a 200 with a non-empty body is parsed; a 200 with an empty body falls through
            // to UNKNOWN.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new TopicGetDownloadSignResponse(getResponseText());
            }else if (getHttpCode() == -1) {
                TopicGetDownloadSignResponse createshareResponse = new TopicGetDownloadSignResponse(null);
                createshareResponse.resultCode = FSHARE_RESP_CODE.GET_NETWORK_ERROR;
                return createshareResponse;
            }
        }
        // Reached for any other outcome, such as a 404 or a 200 with null text.
        TopicGetDownloadSignResponse createshareResponse = new TopicGetDownloadSignResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "TopicGetDownloadSignProcessor";
    }
}
