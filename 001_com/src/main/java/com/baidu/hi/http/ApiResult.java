/*
 * Pairs an integer code with a response string; only the response has a public getter.
 */
package com.baidu.hi.http;

public class ApiResult {
    /**
     * Package-private with no getter, so only code in this package can read or set it.
     */
    int code;
    String response;

    public String getResponse() {
        return response;
    }
}
