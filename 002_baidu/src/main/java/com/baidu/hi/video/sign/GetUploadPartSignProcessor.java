/*
 * Sends one request for upload part signs through the UploadPartSignLoader and returns a
 * GetUploadPartSignResponse. Both loader callbacks pass status, headers and body to setResponse.
 * Once sendWithRetry succeeds, a 200 reply with a non-empty body is parsed and any other outcome
 * becomes a response marked UNKNOWN. A failed send yields SEND_TIMEOUT.
 */
package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.UploadPartSignLoader;
import com.baidu.hi.video.response.GetUploadPartSignResponse;

public class GetUploadPartSignProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<GetUploadPartSignResponse> {

    private final UploadPartSignLoader loader;

    public GetUploadPartSignProcessor(final UploadPartSignLoader loader) {
        this.loader = loader;
    }

    protected void sendRequest() {
        sendWithRetry(loader);
    }

    @Override
    protected GetUploadPartSignResponse doInBackground() {
        return fetchPartSign();
    }

    protected GetUploadPartSignResponse fetchPartSign() {
        loader.setResultListener(new ResultListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String result) {
                setResponse(statusCode, headers, result);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String result) {
                setResponse(statusCode, headers, result);
            }
        });
        // A false return from sendWithRetry leads straight to a blank response carrying
        // SEND_TIMEOUT, without looking at any HTTP code.
        if (!sendWithRetry(loader)) {
            GetUploadPartSignResponse response = new GetUploadPartSignResponse(null);
            response.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // There is no separate network-error case here: a code of -1, a 404 or a 200 with an empty
        // body all end as UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new GetUploadPartSignResponse(getResponseText());
        }
        GetUploadPartSignResponse response = new GetUploadPartSignResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "VideoGetUploadPartSignProcessor";
    }
}
