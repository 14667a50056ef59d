/*
 * Builds the POST request that reports a group shared file as fully uploaded. The constructor
 * targets topic/set/uploadsuccess under FShareConstants.baseUrl, selects POST and calls
 * buildParams, which sends only the group id and file id as JSON.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群共享文件完全上传结束，通知上传完成
 *
 */
public class TopicSetUploadSuccessLoader extends FileShareLoader {

    /**
     * Only shown in toString; the body carries tid and fid alone.
     */
    private final long fsDBId;
    private final long tid;
    private final String fid;

    /**
     * 群共享文件完全上传结束，通知上传完成
     * @param fsDBId
     * @param tid
     * @param fid
     */
    public TopicSetUploadSuccessLoader(long fsDBId, long tid, String fid) {
        relativeUrl = "topic/set/uploadsuccess";
        baseUrl = FShareConstants.baseUrl;

        this.fsDBId = fsDBId;
        this.tid = tid;
        this.fid = fid;

        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    /**
     * Produces {"tid":…,"fid":…}, and under org.json a null fid drops its key. If JSONException is
     * thrown, it prints the trace and returns false without calling setParams.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", tid);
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
        return "TopicSetUploadSuccessLoader";

    }

    @Override
    public String toString() {
        return "TopicSetUploadSuccessLoader [fsDBId=" + fsDBId + ", tid=" + tid
                + ", fid=" + fid + ", isReady=" + false
                + ", baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener
                + "]";
    }
}
