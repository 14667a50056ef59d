/*
 * Runs one request via a UserGetUploadOneShotLoader and wraps its result in a
 * UserGetUploadOneShotResponse. requestUserUploadOneShot registers a listener, calls
 * sendWithRetry, then inspects the stored HTTP code and body. The same loader is cancelled when
 * the processor is cancelled.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UserGetUploadOneShotResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserGetUploadOneShotLoader;
import com.baidu.hi.http.HttpHeader;

public class UserGetUploadOneShotProcessor extends BaseProcessor<UserGetUploadOneShotResponse> {
    private final UserGetUploadOneShotLoader loader;

    public UserGetUploadOneShotProcessor(UserGetUploadOneShotLoader loader) {
        this.loader = loader;
    }


    @Override
    protected UserGetUploadOneShotResponse doInBackground() {
        return requestUserUploadOneShot();
    }


    protected UserGetUploadOneShotResponse requestUserUploadOneShot() {
        // Both callbacks call setResponse in the same way, so the result depends only on what was
        // stored.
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
        // Reports SEND_TIMEOUT when the send does not succeed.
        if (!sendWithRetry(loader)) {
            UserGetUploadOneShotResponse createshareResponse = new UserGetUploadOneShotResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Only a 200 carrying at least one character of body is parsed.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new UserGetUploadOneShotResponse(getResponseText());
            }
        }
        // For example, a 502, or a 200 with a null body, ends here as UNKNOWN.
        UserGetUploadOneShotResponse createshareResponse = new UserGetUploadOneShotResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserGetUploadOneShotProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
