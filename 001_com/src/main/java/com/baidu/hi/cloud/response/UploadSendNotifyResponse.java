package com.baidu.hi.cloud.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.FileShareResponse;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知服务器文件上传成功，请求的Response
 */
public class UploadSendNotifyResponse extends FileShareResponse {
    private String fid;
    private String uploadId;
    private String bosResponse;

    /**
     * Built with null by the processor for error results.
     */
    public UploadSendNotifyResponse(String res) {
        super(res);
    }

    @Override
    public void createResponse(String res) {
        // A parse failure is logged and leaves the fields null.
        try {
            JSONObject object = new JSONObject(res);
            respCode = FSHARE_RESP_CODE.parse(getInt(object, "code"));
            fid = getString(object, "fid");
            uploadId = getString(object, "uploadId");
            // The server reply is under "bos_resp" and is stored as a plain string.
            bosResponse = getString(object, "bos_resp");
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UploadSendNotifyResponse";
    }

}
