/*
 * Sends one request through a UserGetUploadPartSignLoader and returns a
 * UserGetUploadPartSignResponse. requestUserUploadPartSign installs a listener that stores each
 * reply, sends with sendWithRetry, and converts the stored code and text into a parsed response or
 * a resultCode. onCancel forwards the same loader to cancelLoader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UserGetUploadPartSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserGetUploadPartSignLoader;
import com.baidu.hi.http.HttpHeader;

public class UserGetUploadPartSignProcessor extends BaseProcessor<UserGetUploadPartSignResponse> {
    private final UserGetUploadPartSignLoader loader;

    public UserGetUploadPartSignProcessor(UserGetUploadPartSignLoader loader) {
        this.loader = loader;
    }


    @Override
    protected UserGetUploadPartSignResponse doInBackground() {
        return requestUserUploadPartSign();
    }


    protected UserGetUploadPartSignResponse requestUserUploadPartSign() {
        // The listener must be attached before sending; success and failure replies are stored
        // identically.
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
        // A send that fails returns SEND_TIMEOUT immediately.
        if (!sendWithRetry(loader)) {
            UserGetUploadPartSignResponse createshareResponse = new UserGetUploadPartSignResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Requires a 200 together with a non-empty body; anything else skips parsing.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new UserGetUploadPartSignResponse(getResponseText());
            }
        }
        // Non-200 codes and empty bodies are reported as UNKNOWN.
        UserGetUploadPartSignResponse createshareResponse = new UserGetUploadPartSignResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserGetUploadPartSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
