package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.LoaderCallback;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.InitUploadLoader;
import com.baidu.hi.video.response.InitMultipleUploadResponse;

public class InitMultipleUploadProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<InitMultipleUploadResponse> {

    private final InitUploadLoader loader;

    public InitMultipleUploadProcessor(final InitUploadLoader loader) {
        this.loader = loader;
    }

    @Override
    protected void sendRequest() {
        startLoader(loader);
    }

    @Override
    protected Object execute() {
        return fetchInitMultipleUpload();
    }

    /**
     * Both callbacks go to handleResponse, so the result depends only on the status code and body
     * read after the wait.
     */
    protected InitMultipleUploadResponse fetchInitMultipleUpload() {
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
        // A false result from awaitResponse becomes SEND_TIMEOUT before the status is checked.
        if (!awaitResponse(loader)) {
            InitMultipleUploadResponse response = new InitMultipleUploadResponse(null);
            response.respCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // Only a 200 with a non-empty body is parsed; any other status, including -1, or an empty
        // 200 body yields UNKNOWN.
        if (getStatusCode() == 200 && getResponseBody() != null && getResponseBody().length() > 0) {
            return new InitMultipleUploadResponse(getResponseBody());
        } else {
            InitMultipleUploadResponse response = new InitMultipleUploadResponse(null);
            response.respCode = FSHARE_RESP_CODE.UNKNOWN;
            return response;
        }
    }

    @Override
    public String getProcessorName() {
        return "VideoIntiMultipleUploadProcessor";
    }
}
