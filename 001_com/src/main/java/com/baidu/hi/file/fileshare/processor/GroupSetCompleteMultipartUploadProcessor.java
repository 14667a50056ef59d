/*
 * Sends the group request that completes a multipart upload on a background task and returns a
 * CompleteMultiUploadResponse on every path. On HTTP 200 with text the body is parsed; otherwise
 * the response carries SEND_TIMEOUT or UNKNOWN and no body. Cancelling the task cancels the
 * loader's request.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.CompleteMultiUploadResponse;
import com.baidu.hi.file.fileshare.loader.CompleteMultiUploadLoader;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;

public class GroupSetCompleteMultipartUploadProcessor extends BaseProcessor<CompleteMultiUploadResponse> {

    private final CompleteMultiUploadLoader loader;

    public GroupSetCompleteMultipartUploadProcessor(CompleteMultiUploadLoader loader) {
        this.loader = loader;
    }

    protected CompleteMultiUploadResponse fetchCompleteMultipartUpload() {
        // Both callbacks write status, headers and body the same way; the code checks below are
        // what tell success from failure. The listener has to be set before the load is fired.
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

        // All retries were used up while the reply was still pending.
        if (!sendWithRetry(loader)) {
            CompleteMultiUploadResponse invalid = new CompleteMultiUploadResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // Only a 200 with a non-empty body is parsed; a 200 with empty text, for example, becomes
        // UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new CompleteMultiUploadResponse(getResponseText());
        }

        CompleteMultiUploadResponse response = new CompleteMultiUploadResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupSetCompleteMultipartUploadProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancelling the task cancels the loader's request by its url.
        cancelLoader(loader);
    }

    @Override
    protected CompleteMultiUploadResponse doInBackground() {
        return fetchCompleteMultipartUpload();
    }
}
