/*
 * Performs a video share request through ShareLoader and returns a ShareResponse holding the
 * server's result code. Unlike the other processors shown it has no sendRequest, so doInBackground
 * is its entry. doInBackground calls fetchShare, which sets a listener feeding setResponse and
 * sends with retry. The outcome is SEND_TIMEOUT on a failed send, a parsed reply on 200 with a
 * body, and UNKNOWN otherwise.
 */
package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.ShareLoader;
import com.baidu.hi.video.response.ShareResponse;

public class ShareProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<ShareResponse> {

    private final ShareLoader loader;

    public ShareProcessor(final ShareLoader loader) {
        this.loader = loader;
    }

    @Override
    protected ShareResponse doInBackground() {
        return fetchShare();
    }

    protected ShareResponse fetchShare() {
        loader.setResultListener(new ResultListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String result) {
                setResponse(statusCode, headers, result);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String result) {
                setResponse(statusCode, headers, result);
            }
        });

        if (!sendWithRetry(loader)) {
            ShareResponse response = new ShareResponse(null);
            response.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        // A body is required even on 200, since ShareResponse reads its code from the JSON text.
        // An empty 200 reply ends as UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new ShareResponse(getResponseText());
        } else {
            ShareResponse response = new ShareResponse(null);
            response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
            return response;
        }
    }

    @Override
    public String getFileKey() {
        return "VideoShareProcessor";
    }
}
