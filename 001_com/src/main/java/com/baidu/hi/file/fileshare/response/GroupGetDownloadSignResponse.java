/*
 * Turns the JSON reply to a group download-sign request into resultCode, sign and url.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群组文件的下载签名（TOKEN）
 *
 */
public class GroupGetDownloadSignResponse extends FShareResponse {

    public String sign;

    public String url;

    public GroupGetDownloadSignResponse(String responseString) {
        super(responseString);
    }

    @Override
    public void parseResponse(String responseString) {
        try {
            JSONObject jobj = null;
            jobj = new JSONObject(responseString);
            // A reply without code parses as OK, since a missing int field reads as 0.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));
            sign = getStringField(jobj, "sign");
            url = getStringField(jobj, "url");
        } catch (JSONException e) {
            // Malformed JSON is only logged; no exception reaches the caller, and fields not yet
            // assigned keep their earlier values.
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "GroupGetDownloadSignResponse";
    }
}
