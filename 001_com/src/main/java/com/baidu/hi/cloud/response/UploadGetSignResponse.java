package com.baidu.hi.cloud.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.response.FileShareResponse;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGetSignResponse extends FileShareResponse {
    public String fid;
    public String url;
    public String sign;

    /**
     * Built with null by the processor when the request fails, with respCode set afterwards.
     */
    public UploadGetSignResponse(String res) {
        super(res);
    }

    @Override
    public void createResponse(String res) {
        // A parse failure is only logged, so url and sign can be null on return.
        try {
            JSONObject object = new JSONObject(res);
            respCode = FSHARE_RESP_CODE.parse(getInt(object, "code"));
            // The fid here is what the notify step later reports as uploaded.
            fid = getString(object, "fid");
            this.url = getString(object, "url");
            this.sign = getString(object, "sign");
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
        return "UploadGetSignResponse [code=" + respCode + ", fid=" + fid
                + ", url=" + url + ", sign=" + sign + "]";
    }
}
