/*
 * Runs the upload-sign request and converts its outcome into an UploadGetSignResponse carrying the
 * fid, url and sign that the server returns. fetchUploadSign attaches a listener, sends the loader
 * with retries, and then inspects the HTTP status and body that the listener recorded. Unlike the
 * download-sign processor it has no separate network-error case, so a status of -1 ends as
 * UNKNOWN.
 */
package com.baidu.hi.cloud.processor;

import android.text.TextUtils;

import com.baidu.hi.cloud.loader.UploadGetSignLoader;
import com.baidu.hi.cloud.response.UploadGetSignResponse;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.http.HttpHeader;

import java.net.HttpURLConnection;

public class UploadGetSignProcessor extends BaseProcessor<UploadGetSignResponse> {

    private final UploadGetSignLoader loader;

    public UploadGetSignProcessor(UploadGetSignLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getFileKey() {
        return "UploadGetSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

    @Override
    protected UploadGetSignResponse doInBackground() {
        return fetchUploadSign();
    }

    protected UploadGetSignResponse fetchUploadSign() {
        // Both callbacks forward to setResponse, the only place in this class where the status and
        // text read below are recorded, so the listener has to be attached before sendWithRetry
        // runs.
        loader.setResultListener(new ResultListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
                setResponse(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String response) {
                setResponse(statusCode, headers, response);
            }
        });

        // A false return from sendWithRetry becomes SEND_TIMEOUT without any status being looked
        // at.
        if (!sendWithRetry(loader)) {
            UploadGetSignResponse errorResponse = new UploadGetSignResponse(null);
            errorResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return errorResponse;
        }
        //HTTP的成功且有文字
        if (getHttpCode() == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(getResponseText())) {
            return new UploadGetSignResponse(getResponseText());
        }

        UploadGetSignResponse errorResponse = new UploadGetSignResponse(null);
        errorResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return errorResponse;
    }

}
