/*
 * Parses a file-share JSON reply that carries only a result code and a fid.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericResponse extends FShareResponse {
    public String fid;

    public GenericResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // A JSONException while reading the code skips fid, which then stays null.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
        } catch (JSONException e) {
            // Parse errors are logged and swallowed, so fields not yet read keep their defaults.
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return null;
    }
}
