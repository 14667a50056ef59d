/*
 * Fetches upload part signatures for a group file on a background task and returns an
 * UploadPartSignResponse on every path. On HTTP 200 with a non-empty body it is parsed; otherwise
 * it carries SEND_TIMEOUT or UNKNOWN. Cancelling the task cancels the loader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UploadPartSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UploadPartSignLoader;
import com.baidu.hi.http.HttpHeader;

public class GroupGetUploadPartSignProcessor extends BaseProcessor<UploadPartSignResponse> {

    private final UploadPartSignLoader loader;

    public GroupGetUploadPartSignProcessor(UploadPartSignLoader loader) {
        this.loader = loader;
    }

    protected UploadPartSignResponse fetchUploadPartSign() {
        // Both callbacks store status, headers and body alike, so the outcome is judged only from
        // the HTTP code afterwards. Setting the listener before sending is needed for the reply to
        // be recorded.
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

        // Reached when all retries were spent without the request leaving the pending state.
        if (!sendWithRetry(loader)) {
            UploadPartSignResponse invalid = new UploadPartSignResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // For example, a 200 with an empty body or a 404 both end as UNKNOWN below.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new UploadPartSignResponse(getResponseText());
        }

        UploadPartSignResponse response = new UploadPartSignResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupGetUploadPartSignProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancelling the task cancels the loader's request by its url.
        cancelLoader(loader);
    }

    @Override
    protected UploadPartSignResponse doInBackground() {
        return fetchUploadPartSign();
    }
}
