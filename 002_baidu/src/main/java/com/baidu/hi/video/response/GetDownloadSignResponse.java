/*
 * Turns the JSON body of a video download-sign reply into a result code plus the file id, download
 * url, sign and file size. A malformed body is logged, not thrown.
 */
package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDownloadSignResponse extends com.baidu.hi.file.fileshare.response.FShareResponse {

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
            // resultCode is assigned before the other fields, so if reading a later field throws,
            // the code already read is kept.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(obj, "code"));
            fid = getStringField(obj, "fid");
            url = getStringField(obj, "url");
            sign = getStringField(obj, "sign");
            // The file size is read from the short key "fsz" as a long.
            fileSize = getLongField(obj, "fsz");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), " createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "VideoGetDownloadSignResponse";
    }
}
