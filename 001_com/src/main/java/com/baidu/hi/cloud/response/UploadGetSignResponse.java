/*
 * Parses the server's reply to an upload-sign request into a result code plus the public fid, url
 * and sign fields, and prints all four in toString.
 */
package com.baidu.hi.cloud.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.FShareResponse;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGetSignResponse extends FShareResponse {
    public String fid;
    public String url;
    public String sign;

    public UploadGetSignResponse(String res) {
        super(res);
    }

    @Override
    public void parseResponse(String res) {
        // If building the JSONObject or any field read throws JSONException, the error is logged
        // and parsing stops, so the fields after the failing read keep their default values.
        try {
            JSONObject object = new JSONObject(res);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(object, "code"));
            fid = getStringField(object, "fid");
            this.url = getStringField(object, "url");
            this.sign = getStringField(object, "sign");
        } catch (JSONException e) {
            LogUtil.e("UploadGetSignResponse", "CloudUpload::createResponse error", e);
        }
    }

    @Override
    public String getResponseName() {
        return "UploadGetSignResponse";
    }

    @Override
    public String toString() {
        return "UploadGetSignResponse [code=" + resultCode + ", fid=" + fid
                + ", url=" + url + ", sign=" + sign + "]";
    }
}
