/*
 * Builds the POST request for a download signature of a personal shared file, sent to
 * /user/get/download under Constant.FILE_SHARE_BASE_URL. buildParams writes the owner id, file id,
 * an optional group id and the host as JSON. The constructor then adds an xplat account id
 * parameter only when the target type is 7.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人共享文件下载签名
 *
 */
public class UserGetDownloadSignLoader extends FileShareLoader {

    private final long fsDBId;
    private final long sender;// 拥有者ID
    private final String fid;
    /**
     * Sent only when it is positive.
     */
    private final long gid;
    private final String host;

    /**
     * 获取个人共享文件下载签名
     *
     * @param fsDBId
     * @param sender 资源拥有者ID
     * @param fid
     * @param gid
     * @param host
     */
    public UserGetDownloadSignLoader(long fsDBId, long sender, String fid,
                                     long gid, String host, long accountId, int targetType) {
        relativeUrl = "/user/get/download";
        baseUrl = Constant.FILE_SHARE_BASE_URL;

        this.fsDBId = fsDBId;
        this.sender = sender;
        this.fid = fid;
        this.gid = gid;
        this.host = host;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sender", sender);
            jsonObject.put("fid", fid);
            // A gid of 0 or below is left out entirely; for example, gid 0 gives
            // {"sender":…,"fid":…,"host":…}.
            if (gid > 0) jsonObject.put("gid", gid);
            jsonObject.put("host", host);
            setParams(jsonObject.toString());

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String getApiName() {
        return "UserGetDownloadSignLoader";
    }

    @Override
    public String toString() {
        return "UserGetDownloadSignLoader [fsDBId=" + fsDBId + ", sender=" + sender
                + ", fid=" + fid + ", gid=" + gid + ", host=" + host
                + ", baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + "]";
    }
}
