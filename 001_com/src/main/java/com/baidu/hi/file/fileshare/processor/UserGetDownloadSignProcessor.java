/*
 * Sends one request through a UserGetDownloadSignLoader and turns the outcome into a
 * UserGetDownloadSignResponse. requestUserDownloadSign registers a listener that stores each
 * reply, sends with sendWithRetry, then sorts the stored code and text into four outcomes. These
 * are a parsed response, SEND_TIMEOUT, GET_NETWORK_ERROR for code -1, or UNKNOWN. The loader is
 * also the one cancelled by onCancel.
 */
package com.baidu.hi.file.fileshare.processor;

import android.text.TextUtils;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.UserGetDownloadSignResponse;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.loader.UserGetDownloadSignLoader;
import com.baidu.hi.http.HttpHeader;

public class UserGetDownloadSignProcessor extends BaseProcessor<UserGetDownloadSignResponse> {
    private final UserGetDownloadSignLoader loader;

    public UserGetDownloadSignProcessor(UserGetDownloadSignLoader loader) {
        this.loader = loader;
    }


    @Override
    protected UserGetDownloadSignResponse doInBackground() {
        return requestUserDownloadSign();
    }


    protected UserGetDownloadSignResponse requestUserDownloadSign() {
        // Both callbacks store their arguments unchanged, so the checks after sending rely only on
        // the stored code and text.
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
        // If the send gives up, SEND_TIMEOUT is returned before any code is examined.
        if (!sendWithRetry(loader)) {
            UserGetDownloadSignResponse createshareResponse = new UserGetDownloadSignResponse(null);
            createshareResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return createshareResponse;
        } else {
            // TextUtils.isEmpty is true for both null and "", so a 200 with either body skips
            // parsing and ends as UNKNOWN.
            if (getHttpCode() == 200 && !TextUtils.isEmpty(getResponseText())) {
                return new UserGetDownloadSignResponse(getResponseText());
            }else if (getHttpCode() == -1) {
                UserGetDownloadSignResponse createshareResponse = new UserGetDownloadSignResponse(null);
                createshareResponse.resultCode = FSHARE_RESP_CODE.GET_NETWORK_ERROR;
                return createshareResponse;
            }
        }
        // Fallback for other codes, such as 404.
        UserGetDownloadSignResponse createshareResponse = new UserGetDownloadSignResponse(null);
        createshareResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return createshareResponse;
    }

    @Override
    public String getFileKey() {
        return "UserGetDownloadSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

}
