/*
 * Starts a multipart upload on the file-share server. The constructor fixes the /user/get/upmulti
 * path, the POST method, the operation "init" and category 1, and stores the file name, size, the
 * two MD5 values and the host. It then calls buildParams, so the JSON body is set before the
 * loader is used.
 */
package com.baidu.hi.video.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: 初始化分片上传
 */
public class InitUploadLoader extends FileShareLoader {
    private final String operation;
    private final String fn;
    private final long fs;
    private final int category;
    private final String md5;
    private final String bmd5;
    private final String host;

    /**
     * Instantiates a new Init upload loader.
     *
     * @param fn   the fn
     * @param fs   the fs
     * @param md5  the md 5
     * @param bmd5 the bmd 5
     * @param host the host
     */
    public InitUploadLoader(String fn, long fs, String md5, String bmd5, String host) {
        super();
        relativeUrl = "/user/get/upmulti";
        baseUrl = Constant.FSHARE_SERVER;
        // The same upmulti path also takes a "getsign" operation for part signatures, so this op
        // value is what marks the request as initialisation.
        this.operation = "init";
        this.fn = fn;
        this.fs = fs;
        this.category = 1;
        this.md5 = md5;
        this.bmd5 = bmd5;
        this.host = host;
        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    @Override
    public String getApiName() {
        return "VideoInitUploadLoader";
    }

    /**
     * Produces the same JSON on every call, because all of its inputs are final fields.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("op", this.operation);
            jsonObject.put("fn", this.fn);
            jsonObject.put("fs", this.fs);
            jsonObject.put("category", this.category);
            jsonObject.put("md5", this.md5);
            jsonObject.put("bmd5", this.bmd5);
            jsonObject.put("host", this.host);
            setParams(jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Returns false without calling setParams, so this call leaves no body on the loader.
            return false;
        }
        return true;
    }
}
