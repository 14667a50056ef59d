/*
 * Opens a multipart video upload by sending the InitUploadLoader's request and turning the outcome
 * into an InitMultipleUploadResponse. The listener routes every reply, success or failure, into
 * setResponse. fetchInitMultipleUpload then returns SEND_TIMEOUT if sendWithRetry fails, a parsed
 * response when the stored code is 200 with a non-empty body, and otherwise one marked UNKNOWN.
 */
package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.InitUploadLoader;
import com.baidu.hi.video.response.InitMultipleUploadResponse;

public class InitMultipleUploadProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<InitMultipleUploadResponse> {

    private final InitUploadLoader loader;

    public InitMultipleUploadProcessor(final InitUploadLoader loader) {
        this.loader = loader;
    }

    /**
     * sendRequest drops the boolean from sendWithRetry and sets no listener, so it builds no
     * response object. doInBackground goes through fetchInitMultipleUpload, which does both.
     */
    protected void sendRequest() {
        sendWithRetry(loader);
    }

    @Override
    protected InitMultipleUploadResponse doInBackground() {
        return fetchInitMultipleUpload();
    }

    protected InitMultipleUploadResponse fetchInitMultipleUpload() {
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
            InitMultipleUploadResponse response = new InitMultipleUploadResponse(null);
            response.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // A 200 with an empty body is treated like an error status. For example, code 200 with ""
        // as text ends as UNKNOWN, as does a 403.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new InitMultipleUploadResponse(getResponseText());
        } else {
            InitMultipleUploadResponse response = new InitMultipleUploadResponse(null);
            response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
            return response;
        }
    }

    @Override
    public String getFileKey() {
        return "VideoIntiMultipleUploadProcessor";
    }
}
