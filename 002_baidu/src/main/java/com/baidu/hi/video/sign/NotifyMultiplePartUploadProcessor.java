package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.LoaderCallback;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.NotifyMultiplePartUploadLoader;
import com.baidu.hi.video.response.NotifyMultiplePartUploadResponse;

public class NotifyMultiplePartUploadProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<NotifyMultiplePartUploadResponse> {

    private final NotifyMultiplePartUploadLoader loader;

    public NotifyMultiplePartUploadProcessor(final NotifyMultiplePartUploadLoader loader) {
        this.loader = loader;
    }

    @Override
    protected void sendRequest() {
        startLoader(loader);
    }

    @Override
    protected Object execute() {
        return notifyMultiplePart();
    }

    /**
     * Both callbacks go to handleResponse; what is returned depends only on the status code and
     * body read after awaitResponse.
     */
    protected NotifyMultiplePartUploadResponse notifyMultiplePart() {
        loader.setCallback(new LoaderCallback() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String result) {
                handleResponse(statusCode, headers, result);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String result) {
                handleResponse(statusCode, headers, result);
            }
        });
        // A false result from awaitResponse becomes SEND_TIMEOUT with no body to parse.
        if (!awaitResponse(loader)) {
            NotifyMultiplePartUploadResponse response = new NotifyMultiplePartUploadResponse(null);
            response.respCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // Only a 200 with a non-empty body reaches the parser; every other outcome, including a
        // network failure, is reported as UNKNOWN.
        if (getStatusCode() == 200 && getResponseBody() != null && getResponseBody().length() > 0) {
            return new NotifyMultiplePartUploadResponse(getResponseBody());
        } else {
            NotifyMultiplePartUploadResponse response = new NotifyMultiplePartUploadResponse(null);
            response.respCode = FSHARE_RESP_CODE.UNKNOWN;
            return response;
        }
    }

    @Override
    public String getProcessorName() {
        return "VideoNotifyMultiplePartUploadProcessor";
    }
}
