/*
 * Requests a group upload signature on a background task and returns a GroupGetUploadSignResponse
 * on every path. A 200 reply with a body is parsed. A run that exhausts its retries is marked
 * SEND_TIMEOUT, and any other reply is marked UNKNOWN. Task cancellation is forwarded to the
 * loader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.GroupGetUploadSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.GroupGetUploadSignLoader;
import com.baidu.hi.http.HttpHeader;

/**
 * Runs a group upload-signature request and wraps the outcome in an GroupGetUploadSignResponse.
 */
public class GroupGetUploadSignProcessor extends BaseProcessor<GroupGetUploadSignResponse> {

    private final GroupGetUploadSignLoader loader;

    public GroupGetUploadSignProcessor(GroupGetUploadSignLoader loader) {
        this.loader = loader;
    }

    protected GroupGetUploadSignResponse fetchUploadSign() {
        // Success and failure callbacks store the reply identically; only the HTTP code checked
        // afterwards separates them. The listener must be attached before sendWithRetry triggers
        // the load.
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

        // False here means no attempt left the pending state before retries ran out.
        if (!sendWithRetry(loader)) {
            GroupGetUploadSignResponse invalid = new GroupGetUploadSignResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // A non-200 status, a null body or an empty body all skip parsing and fall through to
        // UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new GroupGetUploadSignResponse(getResponseText());
        }

        GroupGetUploadSignResponse response = new GroupGetUploadSignResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupGetUploadSignProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancels the in-flight request through the loader's combined url.
        cancelLoader(loader);
    }

    @Override
    protected GroupGetUploadSignResponse doInBackground() {
        return fetchUploadSign();
    }
}
