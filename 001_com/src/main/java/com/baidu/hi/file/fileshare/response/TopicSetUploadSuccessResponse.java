/*
 * Parses a topic upload-success reply; the result code is the only field taken from the JSON.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSetUploadSuccessResponse extends FShareResponse {

    public TopicSetUploadSuccessResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // A JSONException is logged and swallowed, leaving resultCode at its prior value.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "TopicSetUploadSuccessResponse";
    }
}
