/*
 * Sends one request through a UserSetShareLoader and returns the reply as a GenericResponse.
 * requestUserShare registers a listener that stores each reply, calls sendWithRetry, then reads
 * back the stored code and body. Failures produce a GenericResponse built from null with
 * SEND_TIMEOUT or UNKNOWN.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.GenericResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserSetShareLoader;
import com.baidu.hi.http.HttpHeader;

public class UserSetShareProcessor extends BaseProcessor<GenericResponse> {
    private final UserSetShareLoader loader;

    public UserSetShareProcessor(UserSetShareLoader loader) {
        this.loader = loader;
    }


    @Override
    protected GenericResponse doInBackground() {
        return requestUserShare();
    }


    protected GenericResponse requestUserShare() {
        // Set before sending; both callbacks store replies identically.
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
        // If sending fails, the result is SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            GenericResponse createshareResponse = new GenericResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // Requires code 200 and a non-empty body.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new GenericResponse(getResponseText());
            }
        }
        // Any other code or an empty body ends as UNKNOWN.
        GenericResponse createshareResponse = new GenericResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserSetShareProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
