/*
 * Builds the POST request that reports a personal shared file uploaded in one piece. It posts only
 * the file id to /user/set/upnotify; the multipart variant uses the same path with an upload id
 * and parts as well. Target type 7 adds an xplat account id parameter after the body.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人共享文件完全上传结束，通知上传完成
 *
 */
public class UserSetNotifyUploadLoader extends FileShareLoader {
    private final String fid;// 文件ID

    /**
     * 个人共享文件完全上传结束，通知上传完成
     *
     * @param fid
     */
    public UserSetNotifyUploadLoader(String fid, long accountId, int targetType) {
        relativeUrl = "/user/set/upnotify";
        baseUrl = Constant.FILE_SHARE_BASE_URL;

        this.fid = fid;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    /**
     * Returns false after printing the trace on JSONException; a null fid leaves {} as the body.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fid", fid);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "UserSetNotifyUploadLoader";
    }
}
