/*
 * Builds the POST request that starts a multipart upload of a personal shared file. It uses
 * /user/get/upmulti with op "init"; UserGetUploadPartSignLoader uses the same path with op
 * "getsign". buildParams sends the name, size, a category fixed at 0, both hashes and the host as
 * JSON. The xplat account id is added separately when targetType is 7.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人共享文件初始化上传信息
 *
 */
public class UserGetInitMultipleUploadLoader extends FileShareLoader {

    private final String operation;
    private final String fn;// 文件名
    private final long fs;// 文件大小
    private final int category;// 分类
    private final String md5;
    private final String bmd5;// 文件MD5
    private final String host;
    /**
     * 获取个人共享文件初始化上传信息
     *
     * @param fn
     * @param fs
     * @param md5
     * @param bmd5
     * @param host
     */
    public UserGetInitMultipleUploadLoader(String fn, long fs,
                                           String md5, String bmd5, String host, long accountId, int targetType) {
        relativeUrl = "/user/get/upmulti";
        baseUrl = Constant.FILE_SHARE_BASE_URL;
        // Selects the init operation on the shared upmulti path.
        operation = "init";
        this.fn = fn;
        this.fs = fs;
        // Always 0 here; no constructor argument sets it.
        this.category = 0;
        this.md5 = md5;
        this.bmd5 = bmd5;
        this.host = host;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    /**
     * On JSONException it prints the trace, skips setParams and returns false; otherwise it
     * returns true.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("op", operation);
            jsonObject.put("fn", fn);
            jsonObject.put("fs", fs);
            jsonObject.put("category", category);
            jsonObject.put("md5", md5);
            jsonObject.put("bmd5", bmd5);
            jsonObject.put("host", host);

            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getApiName() {
        return "UserGetInitMultipleUploadLoader";
    }

    @Override
    public String toString() {
        return "UserGetInitMultipleUploadLoader [op=" + operation + ", fn=" + fn
                + ", fs=" + fs + ", category=" + category + ", md5="
                + md5 + ", bmd5=" + bmd5 + ", baseUrl="
                + baseUrl + ", relativeUrl=" + relativeUrl + ", method="
                + method + "]";
    }

}
