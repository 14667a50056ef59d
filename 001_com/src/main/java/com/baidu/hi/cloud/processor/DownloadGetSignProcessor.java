/*
 * Runs the download-sign request and turns its outcome into a DownloadGetSignResponse.
 * doInBackground registers a listener on the loader, sends the loader with retries, then
 * classifies the recorded HTTP status and body. A 200 with text is parsed, a failed send becomes
 * SEND_TIMEOUT, status -1 becomes GET_NETWORK_ERROR, and anything else becomes UNKNOWN. Cancelling
 * the processor cancels the same loader.
 */
package com.baidu.hi.cloud.processor;

import android.text.TextUtils;

import com.baidu.hi.cloud.loader.DownloadGetSignLoader;
import com.baidu.hi.cloud.response.DownloadGetSignResponse;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.http.HttpHeader;

import java.net.HttpURLConnection;

public class DownloadGetSignProcessor extends BaseProcessor<DownloadGetSignResponse> {

    private final DownloadGetSignLoader loader;

    public DownloadGetSignProcessor(DownloadGetSignLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getFileKey() {
        return "DownloadGetSignProcessor";
    }

    @Override
    protected void onCancel() {
        cancelLoader(loader);
    }

    @Override
    protected DownloadGetSignResponse doInBackground() {
        return fetchDownloadSign();
    }

    protected DownloadGetSignResponse fetchDownloadSign() {
        // The listener must be in place before sending: both success and failure store status,
        // headers and text through setResponse, and the checks below read them back with
        // getHttpCode and getResponseText.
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
            DownloadGetSignResponse errorResponse = new DownloadGetSignResponse(null);
            errorResponse.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return errorResponse;
        }
        //HTTP的成功且有文字
        if (getHttpCode() == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(getResponseText())) {
            return new DownloadGetSignResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            DownloadGetSignResponse uploadSendNotifyResponse = new DownloadGetSignResponse(null);
            uploadSendNotifyResponse.resultCode = FSHARE_RESP_CODE.GET_NETWORK_ERROR;
            return uploadSendNotifyResponse;
        }

        DownloadGetSignResponse errorResponse = new DownloadGetSignResponse(null);
        errorResponse.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return errorResponse;
    }

}
