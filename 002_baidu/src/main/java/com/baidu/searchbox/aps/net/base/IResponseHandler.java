/*
 * Outcomes arrive on two levels. NetExecutor calls the raw handleResponse, or handleNetException
 * with status -1 when the request throws, passing the sent parameters and the RequestInfo.
 * ResponseCallback is the requester-facing form that RequestInfo carries; its no-op defaults let a
 * subclass override only what it needs.
 */
package com.baidu.searchbox.aps.net.base;

import java.util.List;

/**
 * Takes what became of a request to the plugin server.
 */
public interface IResponseHandler {

    /**
     * The server answered.
     *
     * @param statusCode HTTP status of the answer
     * @param params     parameters the request was sent with
     * @param result     the answer
     * @param info       the request's own data
     */
    void handleResponse(int statusCode, List<NameValuePair<?>> params, HttpResult result, RequestInfo info);

    /**
     * The request failed before an answer came (no connection, time-out, ...).
     */
    void handleNetException(int statusCode, List<NameValuePair<?>> params, RequestInfo info);

    /**
     * Told the outcome of a request in the requester's terms: the parsed answer, or why there is none.
     *
     * @param <T> type of the parsed answer
     */
    abstract class ResponseCallback<T> {

        /**
         * @param resultCode   HTTP status of the answer
         * @param reqParamList parameters the request was sent with
         * @param data         the parsed answer (a T), or null when it could not be parsed
         */
        public abstract void handleResponse(int resultCode, List reqParamList, Object data);

        public void handleNetException(int resultCode) {
        }

        /**
         * A no-op unless overridden, like handleNetException above.
         */
        public void handleNoResponse(int resultCode, List<NameValuePair<String>> reqParamList) {
        }
    }
}
