/*
 * Parses a user download-signature reply into a result code, fid, url, signature and file size,
 * with the size read as a long from "fsz".
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetDownloadSignResponse extends FShareResponse {
    public String url;
    public String sign;
    private String fid;
    private long fileSize;

    public UserGetDownloadSignResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            JSONObject resultObj = new JSONObject(json);
            // Fields are read in order, so a JSONException partway through leaves every later
            // field at its default. For example, a bad "url" leaves sign null and fileSize 0.
            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
            url = getStringField(resultObj, "url");
            sign = getStringField(resultObj, "sign");
            fileSize = getLongField(resultObj, "fsz");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), " createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UserGetDownloadSignResponse";
    }
}
