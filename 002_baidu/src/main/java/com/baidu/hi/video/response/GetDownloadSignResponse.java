package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDownloadSignResponse extends com.baidu.hi.file.fileshare.response.BaseResponse {

    private String fid;
    public String url;
    public String sign;
    private long fileSize;

    public GetDownloadSignResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // respCode comes from the body's "code" field, so an HTTP 200 can still carry a
            // failure code.
            respCode = FSHARE_RESP_CODE.parse(readInt(obj, "code"));
            fid = readString(obj, "fid");
            url = readString(obj, "url");
            sign = readString(obj, "sign");
            fileSize = readLong(obj, "fsz");
        } catch (JSONException e) {
            LogUtil.E(getLogTag(), " createResponse error", e);
        }
    }

    @Override
    protected String getLogTag() {
        return "VideoGetDownloadSignResponse";
    }
}
