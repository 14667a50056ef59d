/*
 * Carries the status fields every API reply shares (a numeric code, a message type and a message),
 * read from the top-level JSON object.
 */
package com.baidu.eap.lib.network;

import org.json.JSONObject;

public class ApiResponse {
    public int code;
    public int type;
    public String errorMsg;

    public ApiResponse() {
    }

    public ApiResponse(JSONObject json) throws Exception {
        code = json.optInt("code");
        errorMsg = json.optString("msg");
        type = json.optInt("type");
    }

    public int getCode() {
        return code;
    }

    public int getErrorMessageType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * A reply without a "code" key parses to 0, so it counts as a failure just like any non-200
     * code.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
