/*
 * Parses a topic multipart-complete reply; only the result code is read from the JSON.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSetCompleteMultipartUploadResponse extends FShareResponse {

    public TopicSetCompleteMultipartUploadResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // A JSONException leaves resultCode at whatever value it held before; the error is
            // logged and swallowed.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "TopicSetCompleteMultipartUploadResponse";
    }
}
