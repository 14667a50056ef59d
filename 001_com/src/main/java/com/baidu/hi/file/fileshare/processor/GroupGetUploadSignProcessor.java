package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UploadSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UploadSignLoader;
import com.baidu.hi.http.HttpHeader;

/**
 * Runs a group upload-signature request and wraps the outcome in an UploadSignResponse.
 */
public class GroupGetUploadSignProcessor extends BaseProcessor {

    private final UploadSignLoader loader;

    public GroupGetUploadSignProcessor(UploadSignLoader loader) {
        this.loader = loader;
    }

    protected UploadSignResponse fetchUploadSign() {
        // Both callbacks record status and body; which one fired does not matter after the wait.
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

        // Retries used up without a reply give SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            UploadSignResponse invalid = new UploadSignResponse(null);
            invalid.respCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // A body is parsed only for HTTP 200 with non-empty text; all else is reported as UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            UploadSignResponse response = new UploadSignResponse(getResponseText());
            return response;
        }

        UploadSignResponse response = new UploadSignResponse(null);
        response.respCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        return "GroupGetUploadSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

    @Override
    protected Object doInBackground() {
        return fetchUploadSign();
    }
}
