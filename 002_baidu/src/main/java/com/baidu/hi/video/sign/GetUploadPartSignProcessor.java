package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.LoaderCallback;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.UploadPartSignLoader;
import com.baidu.hi.video.response.GetUploadPartSignResponse;

public class GetUploadPartSignProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<GetUploadPartSignResponse> {

    private final UploadPartSignLoader loader;

    public GetUploadPartSignProcessor(final UploadPartSignLoader loader) {
        this.loader = loader;
    }

    @Override
    protected void sendRequest() {
        startLoader(loader);
    }

    @Override
    protected Object execute() {
        return fetchPartSign();
    }

    /**
     * Both callbacks go to handleResponse; the outcome is decided only from the status code and
     * body read after awaitResponse returns.
     */
    protected GetUploadPartSignResponse fetchPartSign() {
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
        // A false result from awaitResponse is reported as SEND_TIMEOUT without looking at any
        // status code.
        if (!awaitResponse(loader)) {
            GetUploadPartSignResponse response = new GetUploadPartSignResponse(null);
            response.respCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // Unlike the download sign path, status -1 is not singled out here, so a network failure
        // is also reported as UNKNOWN.
        if (getStatusCode() == 200 && getResponseBody() != null && getResponseBody().length() > 0) {
            return new GetUploadPartSignResponse(getResponseBody());
        }
        GetUploadPartSignResponse response = new GetUploadPartSignResponse(null);
        response.respCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getProcessorName() {
        return "VideoGetUploadPartSignProcessor";
    }
}
