/*
 * Sends the group upload-success notice on a background task and always returns a
 * GroupSetUploadSuccessResponse. It gets the parsed body on HTTP 200 with text, SEND_TIMEOUT when
 * retries run out, and UNKNOWN for any other reply. Cancelling the task cancels the loader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.GroupSetUploadSuccessResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.GroupSetUploadSuccessLoader;
import com.baidu.hi.http.HttpHeader;

/**
 * Runs a group upload-success notice and wraps the outcome in an GroupSetUploadSuccessResponse.
 */
public class GroupSetUploadSuccessProcessor extends BaseProcessor<GroupSetUploadSuccessResponse> {

    private final GroupSetUploadSuccessLoader loader;

    public GroupSetUploadSuccessProcessor(GroupSetUploadSuccessLoader loader) {
        this.loader = loader;
    }

    protected GroupSetUploadSuccessResponse fetchUploadSuccess() {
        // Success and failure both funnel into setResponse, so what happened is read from the HTTP
        // code afterwards. The listener is attached before sending so the reply is captured.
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

        // sendWithRetry returns false only after the retry count reaches zero with no settled
        // reply.
        if (!sendWithRetry(loader)) {
            GroupSetUploadSuccessResponse invalid = new GroupSetUploadSuccessResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // For example, a 200 with an empty body or any non-200 status skips parsing and ends as
        // UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new GroupSetUploadSuccessResponse(getResponseText());
        }

        GroupSetUploadSuccessResponse response = new GroupSetUploadSuccessResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupSetUploadSuccessProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancels the loader's request by its url when the task is cancelled.
        cancelLoader(loader);
    }

    @Override
    protected GroupSetUploadSuccessResponse doInBackground() {
        return fetchUploadSuccess();
    }
}
