/*
 * Parses the server's reply to a download-sign request, reading the result code, fid, url, sign
 * and file size (key fsz) from a JSON object. The url and sign fields are public for callers, and
 * the numeric code is mapped through FSHARE_RESP_CODE.parse.
 */
package com.baidu.hi.cloud.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.FShareResponse;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：下载获取用于下载文件时的校验签名
 */
public class DownloadGetSignResponse extends FShareResponse {
    private String fid;
    public String url;
    public String sign;
    private long fileSize;

    public DownloadGetSignResponse(String res) {
        super(res);
    }

    @Override
    public void parseResponse(String res) {
        // Malformed JSON is logged and swallowed, and fields keep whatever they held before the
        // failing read.
        try {
            JSONObject object = new JSONObject(res);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(object, "code"));
            fid = getStringField(object, "fid");
            this.url = getStringField(object, "url");
            this.sign = getStringField(object, "sign");
            this.fileSize = getLongField(object, "fsz");
        } catch (JSONException e) {
            LogUtil.e("DownloadGetSignResponse", "createResponse error", e);
        }
    }

    @Override
    public String getResponseName() {
        return "DownloadGetSignResponse";
    }
}
