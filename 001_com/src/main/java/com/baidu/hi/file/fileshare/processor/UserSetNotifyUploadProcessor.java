/*
 * Drives one request through a UserSetNotifyUploadLoader and returns a
 * UserSetNotifyUploadResponse. requestUserNotifyUpload attaches a listener, sends with
 * sendWithRetry, then classifies the stored code and text. Cancelling the processor cancels the
 * same loader.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UserSetNotifyUploadResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserSetNotifyUploadLoader;
import com.baidu.hi.http.HttpHeader;

public class UserSetNotifyUploadProcessor extends BaseProcessor<UserSetNotifyUploadResponse> {
    private final UserSetNotifyUploadLoader loader;

    public UserSetNotifyUploadProcessor(UserSetNotifyUploadLoader loader) {
        this.loader = loader;
    }


    @Override
    protected UserSetNotifyUploadResponse doInBackground() {
        return requestUserNotifyUpload();
    }


    protected UserSetNotifyUploadResponse requestUserNotifyUpload() {
        // Both callbacks record replies in the same way, so the checks after sending use only the
        // stored values.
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
        // A failed send maps to SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            UserSetNotifyUploadResponse createshareResponse = new UserSetNotifyUploadResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // A 200 with non-empty text is the only parsed case.
            if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
                return new UserSetNotifyUploadResponse(getResponseText());
            }
        }
        // Every other outcome, including a 200 with "", is UNKNOWN.
        UserSetNotifyUploadResponse createshareResponse = new UserSetNotifyUploadResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserSetNotifyUploadProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
