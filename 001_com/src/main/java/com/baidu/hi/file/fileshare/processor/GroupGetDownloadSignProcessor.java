/*
 * Asks the server for a group download signature on a background task and returns a response
 * object on every path, never null. A 200 reply with a body is parsed. Any other outcome gives a
 * body-less response carrying SEND_TIMEOUT, GET_NETWORK_ERROR or UNKNOWN.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.GroupGetDownloadSignResponse;
import com.baidu.hi.file.fileshare.loader.GroupGetDownloadSignLoader;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.http.HttpHeader;

/**
 * Runs a group download-signature request and turns the outcome into a GroupGetDownloadSignResponse.
 */
public class GroupGetDownloadSignProcessor extends BaseProcessor<GroupGetDownloadSignResponse> {

    private final GroupGetDownloadSignLoader loader;

    public GroupGetDownloadSignProcessor(GroupGetDownloadSignLoader loader) {
        this.loader = loader;
    }

    protected GroupGetDownloadSignResponse fetchDownloadSign() {
        // Both callbacks store status, headers and body the same way, so the checks below tell
        // success from failure by getHttpCode alone. The listener is set before sendWithRetry
        // starts the load, which is why it comes first.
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

        // False means every retry ended with the request still pending, so no status or body is
        // trusted.
        if (!sendWithRetry(loader)) {
            GroupGetDownloadSignResponse invalid = new GroupGetDownloadSignResponse(null);
            invalid.resultCode = FSHARE_RESP_CODE.SEND_TIMEOUT;
            return invalid;
        }

        // A 200 with a null or empty body is not parsed; it falls through to UNKNOWN.
        if (getHttpCode() == 200 && getResponseText() != null && getResponseText().length() > 0) {
            return new GroupGetDownloadSignResponse(getResponseText());
        } else if (getHttpCode() == -1) {
            GroupGetDownloadSignResponse response = new GroupGetDownloadSignResponse(null);
            response.resultCode = FSHARE_RESP_CODE.GET_NETWORK_ERROR;
            return response;
        }

        GroupGetDownloadSignResponse response = new GroupGetDownloadSignResponse(null);
        response.resultCode = FSHARE_RESP_CODE.UNKNOWN;
        return response;
    }

    @Override
    public String getFileKey() {
        // Fixed tag that sendWithRetry uses as its log key.
        return "GroupGetDownloadSignProcessor";
    }

    @Override
    protected GroupGetDownloadSignResponse doInBackground() {
        return fetchDownloadSign();
    }
}
