/*
 * Uploads one part of a file through an UploadPartLoader. executeUploadPart hands over the
 * progress listener, records whatever reply arrives, retries via sendWithRetry, and maps the HTTP
 * code to an EtagResponse built from the reply text or to a BOS_RESP_CODE error.
 */
package com.baidu.hi.file.bos.processor;

import com.baidu.hi.file.bos.BOSNullPointerException;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.loader.LoaderListener;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadPartLoader;
import com.baidu.hi.file.bos.response.EtagResponse;
import com.baidu.hi.http.HttpHeader;

/**
 * 文件分片上传
 */
public class BosUploadRequest extends BosCancelable<EtagResponse> {
    private final UploadPartLoader loader;
    ProgressListener progressListener;

    public BosUploadRequest(UploadPartLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public String getFileKey() {
        return "BOSUploadPartProcessor"; //$NON-NLS-1$
    }

    @Override
    protected void onCancel() {
        cancelRequest(loader);
    }

    @Override
    protected EtagResponse doInBackground() {
        return executeUploadPart();
    }

    protected EtagResponse executeUploadPart() {
        // The stored listener is passed on each run and is still null if setProgressListener was
        // never called.
        loader.setProgressListener(progressListener);
        // Both callbacks store status, headers and body alike, so a failed reply still ends
        // sendWithRetry and is classified below.
        loader.setLoaderListener(new LoaderListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] responseHeaders, String rawData) {
                setResponse(statusCode, responseHeaders, rawData);
            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] responseHeaders, String rawData) {
                setResponse(statusCode, responseHeaders, rawData);
            }
        });

        // A false return means every retry ended without a reply; the result then has code 0, no
        // headers and SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            EtagResponse r = new EtagResponse(0, null, null);
            r.responseCode = BOS_RESP_CODE.SEND_TIMEOUT;
            return r;
        }

        // 200 or 206 with non-empty headers succeeds, and the body goes in as text via
        // getResponseText rather than raw data; 200 with a null header array gives UNKNOWN_ERROR.
        if ((getHttpCode() == 200
                ||  getHttpCode() == 206)
                &&  getResponseHeaders() != null && getResponseHeaders().length > 0) {
            return new EtagResponse(getHttpCode(), getResponseHeaders(), getResponseText());
        }
        // -1 maps to GET_NETWORK_ERROR; other codes, such as 403, fall through to UNKNOWN_ERROR.
        if (getHttpCode() == -1) {
            EtagResponse r = new EtagResponse(0, null, null);
            r.responseCode = BOS_RESP_CODE.GET_NETWORK_ERROR;
            return r;
        }
        EtagResponse r = new EtagResponse(0, null, null);
        r.responseCode = BOS_RESP_CODE.UNKNOWN_ERROR;
        return r;
    }

    /**
     * listener进行上传进度的反馈
     */
    public void setProgressListener(ProgressListener listener) {
        // A null argument is refused with BOSNullPointerException, and any listener set earlier
        // stays in place.
        if (listener != null) {
            this.progressListener = listener;
        } else {
            throw new BOSNullPointerException("BOSUploadPartProcessor setProgressListener: BOSProgressListener is null.");
        }
    }
}
