/*
 * Builds the POST request that reports all parts of a personal shared file as uploaded so they can
 * be merged. It posts to /user/set/upnotify, the same path as UserSetNotifyUploadLoader. Its body
 * also carries the upload id and a "parts" array of part numbers and eTags. When targetType is 7,
 * an xplat account id parameter is added after the body.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FSharePartComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人共享文件分片上传结束，进行合并
 *
 */
public class UserSetNotifyMultiplePartUploadLoader extends FileShareLoader {

    private final String fid;// 文件ID
    private final String uploadId;
    private final List<FSharePartComplete> partResponseList;

    /**
     * 个人共享文件分片上传结束，进行合并
     *
     * @param fid
     * @param uploadId
     * @param partResponseList
     */
    public UserSetNotifyMultiplePartUploadLoader(
            String fid, String uploadId, List<FSharePartComplete> partResponseList, long accountId, int targetType) {
        relativeUrl = "/user/set/upnotify";
        baseUrl = Constant.FILE_SHARE_BASE_URL;
        this.fid = fid;
        this.uploadId = uploadId;
        this.partResponseList = partResponseList;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
        // 目标类型为 7 时需要添加 xplat 账户 id
        if (targetType == 7)
            addParam("x-xplat-account-id", accountId);
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            int size = 0;
            // A null list is sent as an empty "parts" array instead of failing.
            if (partResponseList != null) {
                size = partResponseList.size();
            }
            for (int i = 0; i < size; i++) {
                FSharePartComplete part = partResponseList.get(i);
                JSONObject partJson = new JSONObject();
                partJson.put("partNumber", part.partNumber);
                partJson.put("eTag", part.eTag);
                // Entries keep list order, each written as {"partNumber":n,"eTag":tag}.
                jsonArray.put(partJson);
            }

            // fid and uploadId sit beside "parts" at the top level, for example
            // {"parts":[…],"fid":"f1","uploadId":"u1"}; JSONObject does not fix the key order in
            // the string.
            jsonObject.put("fid", fid);
            jsonObject.put("uploadId", uploadId);// 上传ID
            jsonObject.put("parts", jsonArray);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "UserSetNotifyMultiplePartUploadLoader";
    }

}
