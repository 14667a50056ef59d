/*
 * Sends an upload through an UploadLoader. executeUpload hands the progress listener to the
 * loader, records whatever reply arrives, retries via sendWithRetry, and maps the HTTP code to an
 * EtagHeaderResponse or to a BOS_RESP_CODE error.
 */
package com.baidu.hi.file.bos.processor;

import com.baidu.hi.file.bos.BOSNullPointerException;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.loader.LoaderListener;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadLoader;
import com.baidu.hi.file.bos.response.EtagHeaderResponse;
import com.baidu.hi.http.HttpHeader;

/**
 * 文件上传
 */
public class BosUploadTask extends BosCancelable<EtagHeaderResponse> {
    private final UploadLoader loader;
    ProgressListener progressListener;

    public BosUploadTask(UploadLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public String getFileKey() {
        return "BOSUploadProcessor"; //$NON-NLS-1$
    }

    @Override
    protected void onCancel() {
        cancelRequest(loader);
    }


    @Override
    protected EtagHeaderResponse doInBackground() {
        return executeUpload();
    }

    protected EtagHeaderResponse executeUpload() {
        // The listener stored by setProgressListener is handed over on each run, so it must be set
        // before the task executes to receive progress.
        loader.setProgressListener(progressListener);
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

        // A false return means no reply arrived within the retry budget; the caller then gets code
        // 0, null headers and SEND_TIMEOUT.
        if (!sendWithRetry(loader)) {
            EtagHeaderResponse r = new EtagHeaderResponse(0, null, null);
            r.responseCode = BOS_RESP_CODE.SEND_TIMEOUT;
            return r ;
        }

        // Only 200 counts as success here, whereas the part requests also accept 206, so a 206
        // reply ends as UNKNOWN_ERROR. Headers must be non-empty, and the body is passed as text.
        if (getHttpCode() == 200
                &&  getResponseHeaders() != null && getResponseHeaders().length > 0) {
            return new EtagHeaderResponse(getHttpCode(), getResponseHeaders(), getResponseText());
        }
        // -1 gives GET_NETWORK_ERROR; every other code, e.g. 500, gives UNKNOWN_ERROR.
        if (getHttpCode() == -1) {
            EtagHeaderResponse r = new EtagHeaderResponse(0, null, null);
            r.responseCode = BOS_RESP_CODE.GET_NETWORK_ERROR  ;
            return r ;
        }
        EtagHeaderResponse  r = new EtagHeaderResponse(0, null, null);
        r.responseCode = BOS_RESP_CODE.UNKNOWN_ERROR  ;
        return r ;
    }

    /**
     * listener进行上传进度的反馈
     */
    public void setProgressListener(ProgressListener listener) {
        // Null is refused, so the field is null only until a listener is first set.
        if (listener != null) {
            this.progressListener = listener;
        } else {
            throw new BOSNullPointerException("BOSUploadProcessor setProgressListener: BOSProgressListener is null.");
        }
    }


}
