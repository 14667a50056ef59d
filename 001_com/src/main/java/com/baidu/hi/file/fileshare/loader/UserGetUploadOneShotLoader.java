/*
 * Builds the POST request for a signature to upload a personal shared file in a single request
 * rather than in parts. The constructor targets /user/get/uponeshot under
 * Constant.FILE_SHARE_BASE_URL, selects POST and calls buildParams. That method writes the name,
 * size, category, both hashes and host into JSON. When targetType is 7, an xplat account id
 * parameter is added after the body.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人云共享上传签名
 *
 */
public class UserGetUploadOneShotLoader extends FileShareLoader {

    /**
     * Appears only in toString; it is not sent.
     */
    private final long fsDBId;
    private final String fileName;// 文件名
    private final long fileSize;// 文件大小
    /**
     * Fixed at 0 by the constructor.
     */
    private final int category;// 分类
    private final String fileMd5;
    private final String httpMd5;// 文件MD5
    private final String bosHost;// BOS URL

    /**
     * 获取个人云共享上传签名   (此接口用于一次性全部上传)
     *
     * @param fsDBId
     * @param size
     * @param fileMd5
     * @param bosHost
     * @param name
     */
    public UserGetUploadOneShotLoader(long fsDBId, String name, long size,
                                      String fileMd5, String httpMd5, String bosHost, long accountId, int targetType) {
        relativeUrl = "/user/get/uponeshot";
        baseUrl = Constant.FILE_SHARE_BASE_URL;

        this.fsDBId = fsDBId;
        this.fileName = name;
        this.fileSize = size;
        this.category = 0;
        this.fileMd5 = fileMd5;
        this.httpMd5 = httpMd5;
        this.bosHost = bosHost;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    /**
     * The body keys are fn, fs, category, md5, bmd5 and host, and under org.json a null string
     * value drops its key. On JSONException the trace is printed, setParams is skipped and false
     * is returned.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fn", fileName);
            jsonObject.put("fs", fileSize);
            jsonObject.put("category", category);
            jsonObject.put("md5", fileMd5);
            jsonObject.put("bmd5", httpMd5);
            jsonObject.put("host", bosHost);

            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "UserGetUploadOneShotLoader";
    }

    @Override
    public String toString() {
        return "UserGetUploadOneShotLoader [fsDBId=" + fsDBId + ", fileName="
                + fileName + ", fileSize=" + fileSize + ", category="
                + category + ", fileMd5=" + fileMd5 + ", httpMd5=" + httpMd5
                + ", bosHost=" + bosHost + ", baseUrl="
                + baseUrl + ", relativeUrl=" + relativeUrl + ", method="
                + method + ", params=" + params + "]";
    }

}
