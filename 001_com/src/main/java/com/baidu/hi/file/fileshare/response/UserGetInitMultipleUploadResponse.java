/*
 * Parses a user multi-upload init reply into a result code, the fid and the uploadId.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetInitMultipleUploadResponse extends FShareResponse {
    public String fid;
    public String uploadId;

    public UserGetInitMultipleUploadResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // The code is read first. A JSONException at any step leaves the fields after it
            // unset, for example uploadId staying null when fid fails.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
            uploadId = getStringField(resultObj, "uploadId");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UserGetInitMultipleUploadResponse";
    }
}
