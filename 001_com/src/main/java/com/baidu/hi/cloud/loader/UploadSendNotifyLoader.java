/*
 * Builds the POST request that tells the server an upload has finished, sending only the file's
 * fid as the JSON body {"fid": ...}. The constructor fixes the endpoint and method and calls
 * buildParams straight away, so the request is ready to send once constructed.
 */
package com.baidu.hi.cloud.loader;

import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传后，通知服务器上传成功
 */
public class UploadSendNotifyLoader extends FileShareLoader {
    /** 网络请求的文件ID */
    private final String fid;

    public UploadSendNotifyLoader(String fid) {
        relativeUrl = "/usercloudfile/SetUploadSuccess";
        baseUrl = "https://files.example";

        this.fid = fid;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Returns true once the body is set; a null fid leaves the key out, since JSONObject.put drops
     * a mapping whose value is null.
     */
    public boolean buildParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("fid", fid);

            setParams(object.toString());
            return true;
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return false;
    }

    @Override
    public String getApiName() {
        return "UploadSendNotifyLoader";
    }

    @Override
    public String toString() {
        return "UploadSendNotifyLoader [baseUrl=" + baseUrl + ", "
                + "relativeUrl=" + relativeUrl + ", method="
                + method + ", params=" + params + "]";
    }
}
