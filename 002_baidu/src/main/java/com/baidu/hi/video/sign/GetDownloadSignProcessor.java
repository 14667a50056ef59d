/*
 * Runs one download-sign request through the given DownloadSignLoader and wraps the outcome in a
 * GetDownloadSignResponse. The loader's callbacks hand status, headers and body to setResponse.
 * After sendWithRetry, the stored HTTP code and body pick the result: SEND_TIMEOUT when sending
 * fails, a parsed reply for 200 with a body, GET_NETWORK_ERROR for code -1, otherwise UNKNOWN.
 */
package com.baidu.hi.video.sign;

import android.text.TextUtils;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.DownloadSignLoader;
import com.baidu.hi.video.response.GetDownloadSignResponse;

public class GetDownloadSignProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<GetDownloadSignResponse> {

    private final DownloadSignLoader loader;

    public GetDownloadSignProcessor(final DownloadSignLoader loader) {
        this.loader = loader;
    }

    protected void sendRequest() {
        sendWithRetry(loader);
    }

    @Override
    protected GetDownloadSignResponse doInBackground() {
        return fetchSign();
    }

    protected GetDownloadSignResponse fetchSign() {
        // Success and failure are recorded alike, so the branches below depend only on the stored
        // HTTP code and text, not on which callback fired.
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
        if (!sendWithRetry(loader)) {
            GetDownloadSignResponse response = new GetDownloadSignResponse(null);
            response.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        if (getHttpCode() == 200 && !TextUtils.isEmpty(getResponseText())) {
            return new GetDownloadSignResponse(getResponseText());
        }
        // Unlike the other processors here, an HTTP code of -1 is reported as a network error. A
        // 500, or a 200 with an empty body, still falls through to UNKNOWN.
        if (getHttpCode() == -1) {
            GetDownloadSignResponse response = new GetDownloadSignResponse(null);
            response.resultCode = FSHARE_RESP_CODE.GET_NETWORK_ERROR;
            return response;
        }
        GetDownloadSignResponse response = new GetDownloadSignResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "VideoGetDownloadSignProcessor";
    }
}
