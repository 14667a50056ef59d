/*
 * Parses the server's reply to an upload-success notification, reading the result code, fid,
 * uploadId and the bos_resp text from a JSON object into private fields.
 */
package com.baidu.hi.cloud.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.FShareResponse;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知服务器文件上传成功，请求的Response
 */
public class UploadSendNotifyResponse extends FShareResponse {
    private String fid;
    private String uploadId;
    private String bosResponse;

    public UploadSendNotifyResponse(String res) {
        super(res);
    }

    @Override
    public void parseResponse(String res) {
        try {
            // Text that is not a valid JSON object throws JSONException here; it is logged under
            // the getResponseName tag, and resultCode keeps its earlier value.
            JSONObject object = new JSONObject(res);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(object, "code"));
            fid = getStringField(object, "fid");
            uploadId = getStringField(object, "uploadId");
            bosResponse = getStringField(object, "bos_resp");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UploadSendNotifyResponse";
    }

}
