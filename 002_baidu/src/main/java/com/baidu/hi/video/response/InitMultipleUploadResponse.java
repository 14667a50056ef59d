/*
 * Parses the reply that starts a multipart video upload into a result code, a file id and an
 * upload id. Malformed JSON is logged rather than thrown.
 */
package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMultipleUploadResponse extends com.baidu.hi.file.fileshare.response.FShareResponse {

    public String fid;
    public String uploadId;

    public InitMultipleUploadResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The code is read first, so a failure on fid or uploadId keeps the code and leaves
            // those fields unassigned.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(obj, "code"));
            fid = getStringField(obj, "fid");
            uploadId = getStringField(obj, "uploadId");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "VideoInitMultipleUploadResponse";
    }
}
