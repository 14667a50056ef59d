/*
 * Runs the upload-success notification and converts its outcome into an UploadSendNotifyResponse.
 * fetchSendNotify attaches a listener that records status, headers and text via setResponse, then
 * sends the loader with retries and classifies the result. A failed send gives SEND_TIMEOUT, and a
 * 200 with a non-empty body is handed to the response class for parsing. Every other case,
 * including a 200 with an empty body, gives UNKNOWN.
 */
package com.baidu.hi.cloud.processor;

import android.text.TextUtils;

import com.baidu.hi.cloud.loader.UploadSendNotifyLoader;
import com.baidu.hi.cloud.response.UploadSendNotifyResponse;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.http.HttpHeader;

import java.net.HttpURLConnection;

public class UploadSendNotifyProcessor extends BaseProcessor<UploadSendNotifyResponse> {

    private final UploadSendNotifyLoader loader;

    public UploadSendNotifyProcessor(UploadSendNotifyLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getFileKey() {
        return "UploadSendNotifyProcessor";
    }

    @Override
    protected void onCancel() {
        // Cancels the same loader instance that fetchSendNotify sends.
        cancelLoader(loader);
    }

    @Override
    protected UploadSendNotifyResponse doInBackground() {
        return fetchSendNotify();
    }

    protected UploadSendNotifyResponse fetchSendNotify() {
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

        //利用重复发送，发送loader
        if (!sendWithRetry(loader)) {
            UploadSendNotifyResponse errorResponse = new UploadSendNotifyResponse(null);
            errorResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return errorResponse;
        }
        //HTTP的连接成功且拿到响应正文
        if (getHttpCode() == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(getResponseText())) {
            return new UploadSendNotifyResponse(getResponseText());
        }

        // For example, a 500 with an error body, or a -1 status, lands here; the body is not
        // passed on, so only resultCode is set.
        UploadSendNotifyResponse errorResponse = new UploadSendNotifyResponse(null);
        errorResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return errorResponse;
    }

}
