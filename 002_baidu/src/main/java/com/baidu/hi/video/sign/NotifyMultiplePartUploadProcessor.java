/*
 * Sends the notification for an uploaded part via NotifyMultiplePartUploadLoader and reports the
 * server's verdict as a NotifyMultiplePartUploadResponse. notifyMultiplePart installs a listener
 * that records any reply through setResponse, then sends with retry. A failed send gives
 * SEND_TIMEOUT, and a 200 with body text is parsed for its result code. Every other case,
 * including an HTTP code of -1, gives UNKNOWN.
 */
package com.baidu.hi.video.sign;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.video.loader.NotifyMultiplePartUploadLoader;
import com.baidu.hi.video.response.NotifyMultiplePartUploadResponse;

public class NotifyMultiplePartUploadProcessor extends com.baidu.hi.file.fileshare.processor.BaseProcessor<NotifyMultiplePartUploadResponse> {

    private final NotifyMultiplePartUploadLoader loader;

    public NotifyMultiplePartUploadProcessor(final NotifyMultiplePartUploadLoader loader) {
        this.loader = loader;
    }

    /**
     * The boolean from sendWithRetry is discarded here, so this path never produces SEND_TIMEOUT.
     * Only notifyMultiplePart maps a failed send to a response.
     */
    protected void sendRequest() {
        sendWithRetry(loader);
    }

    @Override
    protected NotifyMultiplePartUploadResponse doInBackground() {
        return notifyMultiplePart();
    }

    protected NotifyMultiplePartUploadResponse notifyMultiplePart() {
        // The listener is set before sendWithRetry runs because the checks after the send read
        // back what setResponse stored.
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
            NotifyMultiplePartUploadResponse response = new NotifyMultiplePartUploadResponse(null);
            response.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return response;
        }

        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new NotifyMultiplePartUploadResponse(getResponseText());
        } else {
            // The response is built from null and only its resultCode is set, so callers see
            // UNKNOWN for, say, a 503.
            NotifyMultiplePartUploadResponse response = new NotifyMultiplePartUploadResponse(null);
            response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
            return response;
        }
    }

    @Override
    public String getFileKey() {
        return "VideoNotifyMultiplePartUploadProcessor";
    }
}
