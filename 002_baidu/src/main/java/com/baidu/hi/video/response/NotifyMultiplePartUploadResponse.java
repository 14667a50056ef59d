/*
 * Parses the reply to a multipart part notification, where only the numeric "code" is read and
 * mapped to FSHARE_RESP_CODE. A JSON error is logged under this response's name instead of being
 * thrown.
 */
package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMultiplePartUploadResponse extends com.baidu.hi.file.fileshare.response.FShareResponse {

    public NotifyMultiplePartUploadResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            JSONObject obj = new JSONObject(json);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(obj, "code"));
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "VideoNotifyMultiplePartUploadResponse";
    }
}
