package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMultipleUploadResponse extends com.baidu.hi.file.fileshare.response.BaseResponse {

    public String fid;
    public String uploadId;

    public InitMultipleUploadResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            // A JSON error is logged and swallowed, so fid and uploadId may stay null while
            // respCode was already set.
            JSONObject obj = new JSONObject(json);
            // respCode comes from the body's "code" field, so an HTTP 200 can still report
            // failure.
            respCode = FSHARE_RESP_CODE.parse(readInt(obj, "code"));
            fid = readString(obj, "fid");
            uploadId = readString(obj, "uploadId");
        } catch (JSONException e) {
            LogUtil.E(getLogTag(), "createResponse error", e);
        }
    }

    @Override
    protected String getLogTag() {
        return "VideoInitMultipleUploadResponse";
    }
}
