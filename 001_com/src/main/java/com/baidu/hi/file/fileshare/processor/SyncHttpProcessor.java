/*
 * Runs any FileShareLoader request on a background task and returns the raw response text. On a
 * timeout, a non-200 status or an empty body it returns null, so callers must check for null. No
 * parsing or result codes are involved.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;

public class SyncHttpProcessor extends BaseProcessor<String> {

    private final FileShareLoader loader;

    public SyncHttpProcessor(FileShareLoader loader) {
        this.loader = loader;
    }

    protected String fetchSyncHttp() {
        // Success and failure both record the reply the same way; only the checks below choose
        // between text and null.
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

        // Null here means the retries ran out before a reply settled.
        if (!sendWithRetry(loader)) {
            return null;
        }

        // For example, a 200 with an empty string returns null, the same as a 500.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return getResponseText();
        }

        return null;
    }

    @Override
    public String getFileKey() {
        return "SyncHttpProcessor";
    }

    @Override
    protected String doInBackground() {
        return fetchSyncHttp();
    }
}
