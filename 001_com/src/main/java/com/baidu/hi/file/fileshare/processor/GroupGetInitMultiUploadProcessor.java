/*
 * Runs the multi-upload init request on a background task and returns an InitMultiUploadResponse
 * on every path. That is the parsed body on HTTP 200 with text, or an empty one marked
 * SEND_TIMEOUT or UNKNOWN. Cancelling the task cancels the loader's request.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.InitMultiUploadResponse;
import com.baidu.hi.file.fileshare.loader.InitMultiUploadLoader;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;

public class GroupGetInitMultiUploadProcessor extends BaseProcessor<InitMultiUploadResponse> {

    private final InitMultiUploadLoader loader;

    public GroupGetInitMultiUploadProcessor(InitMultiUploadLoader loader) {
        this.loader = loader;
    }

    protected InitMultiUploadResponse fetchInitMultiUpload() {
        // Success and failure callbacks record the reply the same way; the HTTP code read
        // afterwards decides the outcome. The listener has to be in place before the load starts.
        loader.setResultListener(new ResultListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String responseBody) {
                setResponse(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String responseBody) {
                setResponse(statusCode, headers, responseBody);
            }
        });

        // Every retry ran out with the request still pending.
        if (!sendWithRetry(loader)) {
            InitMultiUploadResponse invalid = new InitMultiUploadResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // A -1 code is not singled out here, so any non-200 status or an empty 200 body becomes
        // UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new InitMultiUploadResponse(getResponseText());
        }

        InitMultiUploadResponse response = new InitMultiUploadResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupGetInitMultiUploadProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancelling the task cancels the loader's request by its url.
        cancelLoader(loader);
    }

    @Override
    protected InitMultiUploadResponse doInBackground() {
        return fetchInitMultiUpload();
    }
}
