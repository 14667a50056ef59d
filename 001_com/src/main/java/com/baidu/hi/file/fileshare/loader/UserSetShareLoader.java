/*
 * Builds the POST request that forwards a personal shared file to a receiver. The constructor
 * copies the receiver id, file id, name and size from an FShareFile and derives the category from
 * its target type. It fixes expire at 0, then calls buildParams to write these six values as JSON
 * for /user/set/share.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FShareFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人共享文件转发
 *
 */
public class UserSetShareLoader extends FileShareLoader {

    private final long receiverId;// 接收方id
    private final int category;// 分类 目标类型为1时为0，否则为2
    private final String fid;// 文件ID
    private final String fileName;// 文件名
    private final long fileSize;// 文件大小
    private final long expire;

    public UserSetShareLoader(final FShareFile fshareFile) {
        relativeUrl = "/user/set/share";
        baseUrl = Constant.FILE_SHARE_BASE_URL;
        this.receiverId = fshareFile.targetId;
        int type = fshareFile.targetType;
        // For targetType 7 this takes the else branch, so category is 2 and the xplat parameter
        // below is also added.
        if (type == 1)
            this.category = 0;
        else
            this.category = 2;
        this.fid = fshareFile.fileId;
        this.fileName = fshareFile.fileName;
        this.fileSize = fshareFile.fileSize;

        // Always 0; no argument sets it.
        this.expire = 0;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (fshareFile.targetType == 7)
            addParam("x-xplat-account-id", fshareFile.targetId);
    }

    /**
     * The body keys are receiver, category, fid, fname, fsz and expire. On JSONException the trace
     * is printed, setParams is skipped and false is returned.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("receiver", receiverId);
            jsonObject.put("category", category);
            jsonObject.put("fid", fid);
            jsonObject.put("fname", fileName);
            jsonObject.put("fsz", fileSize);
            jsonObject.put("expire", expire);

            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "UserSetShareLoader";
    }

    @Override
    public String toString() {
        return "UserSetShareLoader [fileName=" + fileName
                + ", fileSize=" + fileSize + ", category=" + category
                + ", expire=" + expire + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + "]";
    }
}
