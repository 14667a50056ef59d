/*
 * Builds the POST request for upload signatures for selected parts of a personal shared file's
 * multipart upload. It sends op "getsign" to /user/get/upmulti. The body also holds the file id,
 * upload id, host and a "parts" array with one entry per element of partList. When targetType is
 * 7, the xplat account id is added after the body.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FShareSignPart;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人共享文件分片上传签名
 *
 */
public class UserGetUploadPartSignLoader extends FileShareLoader {

    private final String operation;
    private final String fid;// 文件ID
    private final String host;
    /**
     * Public and stored as passed in. The body is built in the constructor, so changes to the list
     * after construction do not reach it.
     */
    public final List<FShareSignPart> partList;
    private final String uploadId;

    /**
     * 获取个人共享文件分片上传签名
     *
     * @param fid
     * @param host
     */
    public UserGetUploadPartSignLoader(String fid,
                                       String uploadId, String host, List<FShareSignPart> partList, long accountId, int targetType) {
        relativeUrl = "/user/get/upmulti";
        baseUrl = Constant.FILE_SHARE_BASE_URL;
        operation = "getsign";
        this.fid = fid;
        this.uploadId = uploadId;
        this.host = host;
        this.partList = partList;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("op", operation);
            jsonObject.put("fid", fid);
            jsonObject.put("uploadId", uploadId);
            jsonObject.put("host", host);

            JSONArray jsonArray = new JSONArray();
            int size = 0;
            // A null list yields an empty "parts" array.
            if (partList != null) {
                size = partList.size();
            }
            for (int i = 0; i < size; i++) {
                FShareSignPart part = partList.get(i);
                JSONObject partJson = new JSONObject();
                partJson.put("pn", part.partNum);// 分片序号
                partJson.put("bmd5", part.bmd5);// 分片Md5
                // Each part becomes {"pn":partNum,"bmd5":bmd5} in list order; for example, parts 1
                // and 2 give [{"pn":1,…},{"pn":2,…}].
                jsonArray.put(partJson);
            }

            jsonObject.put("parts", jsonArray);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            // Returns false after printing the trace, and setParams is then not called by this
            // method.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "UserGetUploadPartSignLoader";
    }

}
