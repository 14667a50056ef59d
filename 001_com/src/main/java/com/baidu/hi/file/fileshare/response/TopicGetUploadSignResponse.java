/*
 * Parses a topic upload-signature reply into a result code, signature, fid, url and an
 * FSHARE_FU_CODE.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGetUploadSignResponse extends FShareResponse {

    public FSHARE_FU_CODE fuCode;
    public String sign;
    public String fid;
    public String url;

    public TopicGetUploadSignResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // Fields are read in order. A JSONException stops at the failing field, so every later
            // field, including fuCode, stays at its default.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            sign = getStringField(resultObj, "sign");
            fid = getStringField(resultObj, "fid");
            url = getStringField(resultObj, "url");
            // The "fu" integer is mapped through FSHARE_FU_CODE.parse.
            fuCode = FSHARE_FU_CODE.parse(getIntField(resultObj, "fu"));
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "TopicGetUploadSignResponse";
    }
}
