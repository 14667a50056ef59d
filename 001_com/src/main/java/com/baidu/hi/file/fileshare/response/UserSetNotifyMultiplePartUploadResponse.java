/*
 * Parses a user notify reply for a multipart upload into a result code, fid, uploadId and the
 * "bos_resp" string.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetNotifyMultiplePartUploadResponse extends FShareResponse {
    private String fid;
    private String uploadId;
    private String bosResp;

    public UserSetNotifyMultiplePartUploadResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // Fields are read in order. A JSONException partway through leaves the later fields
            // null, for example bosResp when "uploadId" fails. The error is logged, not rethrown.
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
        return "UserSetNotifyMultiplePartUploadResponse";
    }

}
