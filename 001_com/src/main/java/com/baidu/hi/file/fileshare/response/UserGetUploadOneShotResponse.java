/*
 * Parses a user one-shot upload reply into a result code, fid, url and signature.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetUploadOneShotResponse extends FShareResponse {
    public String fid;
    public String url;
    public String sign;

    public UserGetUploadOneShotResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // Fields are read in order. A JSONException stops parsing, so later fields stay null;
            // if "fid" fails, for example, url and sign remain null.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
            url = getStringField(resultObj, "url");
            sign = getStringField(resultObj, "sign");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UserGetUploadOneShotResponse";
    }
}
