/*
 * Uploads a picture through the web-app loader on a background task and wraps the reply in a
 * PicWebAppUploadResponse. Unlike the group processors, failures set no result code. A timeout or
 * a bad reply both yield a response built from null, so callers cannot tell them apart here.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.response.PicWebAppUploadResponse;
import com.baidu.hi.file.fileshare.loader.PicWebAppUploadLoader;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;

public class PicWebAppUploadProcessor extends BaseProcessor<PicWebAppUploadResponse> {

    private final PicWebAppUploadLoader loader;

    public PicWebAppUploadProcessor(PicWebAppUploadLoader loader) {
        this.loader = loader;
    }

    protected PicWebAppUploadResponse fetchPicWebAppUpload() {
        // Both callbacks store the reply alike; the HTTP code checked below decides whether the
        // body is used. The listener is set before the load starts.
        loader.setResultListener(new ResultListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String responseBody) {
                setResponse(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String responseBody) {
                setResponse(statusCode, headers, responseBody);
            }
        });

        if (!sendWithRetry(loader)) {
            // All retries were spent with the request still pending.
            return new PicWebAppUploadResponse(null);
        }

        // A 200 with an empty body is treated like a failure and also gets the null-built
        // response.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new PicWebAppUploadResponse(getResponseText());
        }

        return new PicWebAppUploadResponse(null);
    }

    @Override
    public String getFileKey() {
        return "PicWebAppUploadProcessor";
    }


    @Override
    protected PicWebAppUploadResponse doInBackground() {
        return fetchPicWebAppUpload();
    }
}
