/*
 * Parses a user upload-notify reply into a result code, fid, uploadId and the "bos_resp" string,
 * reading the same keys as the multipart notify reply.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetNotifyUploadResponse extends FShareResponse {
    private String fid;
    private String uploadId;
    private String bosResp;

    public UserSetNotifyUploadResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // Parsing stops at the first JSONException, which is logged and swallowed; fields
            // after it stay null.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
            uploadId = getStringField(resultObj, "uploadId");
            bosResp = getStringField(resultObj, "bos_resp");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UserSetNotifyUploadResponse";
    }
}
