/*
 * Builds a POST request asking the server for a signature to use when downloading one file,
 * identified by its fid, with the host from BosConfig read once at construction. The constructor
 * sets the endpoint and method, then calls buildParams, which serializes both values into the JSON
 * body that FileShareLoader sends.
 */
package com.baidu.hi.cloud.loader;

import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：下载获取用于下载文件时的校验签名
 */
public class DownloadGetSignLoader extends FileShareLoader {

    private final String fid;
    private final String host;

    public DownloadGetSignLoader(String fid) {
        relativeUrl = "/usercloudfile/GetDownloadSign";
        baseUrl = "https://files.example";

        this.fid = fid;
        host = BosConfig.getHost();

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Returns false and leaves the body unset if building the JSON fails; for fid "a1" and host
     * "h" the body is {"fid":"a1","host":"h"}.
     */
    public boolean buildParams() {
        boolean result = true;
        JSONObject object = new JSONObject();
        try {
            object.put("fid", fid);
            object.put("host", host);
            setParams(object.toString());
        } catch (JSONException e2) {
            result = false;
        }
        return result;
    }

    @Override
    public String getApiName() {
        return "DownloadGetSignLoader";
    }

    @Override
    public String toString() {
        return "DownloadGetSignLoader [baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method="
                + method + ", params=" + params + "]";
    }
}
