/*
 * Makes one request with a UserGetInitMultipleUploadLoader and returns a
 * UserGetInitMultipleUploadResponse. The listener set in requestUserInitMultipleUpload records the
 * reply through setResponse, and sendWithRetry is followed by checks on getHttpCode and
 * getResponseText. A failure never yields null; it yields a response with resultCode set.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UserGetInitMultipleUploadResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserGetInitMultipleUploadLoader;
import com.baidu.hi.http.HttpHeader;

public class UserGetInitMultipleUploadProcessor extends BaseProcessor<UserGetInitMultipleUploadResponse> {
    private final UserGetInitMultipleUploadLoader loader;

    public UserGetInitMultipleUploadProcessor(UserGetInitMultipleUploadLoader loader) {
        this.loader = loader;
    }


    @Override
    protected UserGetInitMultipleUploadResponse doInBackground() {
        return requestUserInitMultipleUpload();
    }


    protected UserGetInitMultipleUploadResponse requestUserInitMultipleUpload() {
        // The listener goes in before sending because the checks below read what it records; both
        // callbacks record in the same way.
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
        // Failure to send maps to SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            UserGetInitMultipleUploadResponse createshareResponse = new UserGetInitMultipleUploadResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Parsing happens only for a 200 with non-empty text; a 200 with "" is not parsed.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new UserGetInitMultipleUploadResponse(getResponseText());
            }
        }
        // All remaining cases, including a code of -1, become UNKNOWN.
        UserGetInitMultipleUploadResponse createshareResponse = new UserGetInitMultipleUploadResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserGetInitMultipleUploadProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
