/*
 * Builds the POST request made before an upload to obtain a signed upload address for one file.
 * The constructor copies the name, size, whole-file hash, block hash and category out of the
 * FShareFile and reads the host from BosConfig. It then calls buildParams to turn them into the
 * JSON body. Values are captured once, so reassigning fields of the FShareFile afterwards does not
 * change the request.
 */
package com.baidu.hi.cloud.loader;

import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：用于上传文件前，获取上传的签名地址
 */
public class UploadGetSignLoader extends FileShareLoader {

    private final String host;
    /** 文件的名字 */
    private final String fileName;
    /** 文件的md5值 */
    private final String fileMd5;
    /** 文件分块的的md5值 */
    private final String blockMd5;
    /** 文件的大小 */
    private final long fileSize;
    private final int category;

    public UploadGetSignLoader(FShareFile fShareFile) {
        relativeUrl = "/usercloudfile/GetUploadSign";
        baseUrl = "https://files.example";

        host = BosConfig.getHost();
        fileName = fShareFile.fileName;
        fileMd5 = fShareFile.fileHash;
        blockMd5 = fShareFile.fileExtra;
        fileSize = fShareFile.fileSize;
        category = fShareFile.category;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Keys are short server names: fn, fs, md5 and bmd5 carry the file name, size, file hash and
     * block hash. On JSONException the stack trace is printed, the body stays unset and false is
     * returned.
     */
    public boolean buildParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("fn", fileName);
            object.put("fs", fileSize);
            object.put("category", category);
            object.put("md5", fileMd5);
            object.put("bmd5", blockMd5);
            object.put("host", host);

            setParams(object.toString());
            return true;
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return false;
    }

    @Override
    public String getApiName() {
        return "UploadGetSignLoader";
    }

    @Override
    public String toString() {
        return "UploadGetSignLoader [baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method="
                + method + ", params=" + params + "]";
    }

}
