/*
 * Builds the POST request that reports all parts of a group shared file as uploaded so they can be
 * merged. The group id, file id and upload id travel in the query string of relativeUrl. The body
 * is a JSON object whose "parts" array buildParams fills from the list of part numbers and eTags,
 * in list order.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;
import com.baidu.hi.file.fileshare.FSharePartComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群共享文件分片上传结束，进行合并
 *
 */
public class TopicSetCompleteMultipartUploadLoader extends FileShareLoader {
    /**
     * Kept for toString only; it is not sent.
     */
    private final long fsDBId;
    private final List<FSharePartComplete> partResponseList;// partNumber和eTag的数组

    /**
     * 群共享文件分片上传结束，进行合并
     *
     * @param fsDBId
     * @param tid
     * @param fid
     * @param uploadId
     * @param partResponseList    partNumber和eTag的数组
     */
    public TopicSetCompleteMultipartUploadLoader(long fsDBId, long tid, String fid,
                                              String uploadId, List<FSharePartComplete> partResponseList) {
        // Values are concatenated without encoding; for tid 5, fid "abc" and uploadId "u1" the
        // path becomes topic/set/completemultipartupload?tid=5&fid=abc&upid=u1.
        relativeUrl = "topic/set/completemultipartupload?tid=" + tid + "&fid=" + fid + "&upid=" + uploadId;
        baseUrl = FShareConstants.baseUrl;

        this.fsDBId = fsDBId;
        this.partResponseList = partResponseList;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            int size = 0;
            // A null list is treated as empty, which gives a body of {"parts":[]} instead of
            // throwing.
            if (partResponseList != null) {
                size = partResponseList.size();
            }
            for (int i = 0; i < size; i++) {
                FSharePartComplete part = partResponseList.get(i);
                JSONObject partJson = new JSONObject();
                partJson.put("partNumber", part.partNumber);
                partJson.put("eTag", part.eTag);
                // Each element becomes {"partNumber":n,"eTag":tag}, appended in the same order as
                // the caller's list.
                jsonArray.put(partJson);
            }

            jsonObject.put("parts", jsonArray);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            // On failure setParams is not called and false is returned; the constructor does not
            // check this result.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "TopicSetCompleteMultipartUploadLoader";
    }

    @Override
    public String toString() {
        return "TopicSetCompleteMultipartUploadLoader [fsDBId=" + fsDBId
                + ", partResponseList=" + partResponseList + ", isReady=" + false
                + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener
                + "]";
    }
}
