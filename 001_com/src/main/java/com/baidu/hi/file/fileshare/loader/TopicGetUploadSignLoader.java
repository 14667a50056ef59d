/*
 * Builds the POST request that asks for a signature to upload a file into a group's shared space.
 * The constructor stores the file details and targets topic/get/uploadsign under
 * FShareConstants.baseUrl. It then selects POST and calls buildParams, which writes the group id,
 * name, size, both hashes and host as one JSON string passed to setParams.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群共享文件上传签名
 *
 */
public class TopicGetUploadSignLoader extends FileShareLoader {

    private final long fsDBId;
    private final long tid;// 群ID
    private final String fileName;// 文件名
    private final long fileSize;// 文件大小
    private final String fileMd5;// 文件MD5
    private final String bosHost;// BOS URL
    private final String httpMd5;

    /**
     * 获取群共享文件上传签名
     *
     * @param fsDBId
     * @param tid
     * @param fileName
     * @param size
     * @param fileMd5
     * @param bosHost
     */
    public TopicGetUploadSignLoader(long fsDBId, long tid, String fileName,
                                    long size, String fileMd5, String bosHost, String httpMd5) {
        relativeUrl = "topic/get/uploadsign";
        baseUrl = FShareConstants.baseUrl;

        this.fsDBId = fsDBId;
        this.tid = tid;
        this.fileName = fileName;
        this.fileSize = size;
        this.fileMd5 = fileMd5;
        this.bosHost = bosHost;
        this.httpMd5 = httpMd5;

        setMethod(FSHARE_METHOD_TYPE.POST);

        // Runs after every field is assigned; called any earlier, it would serialize default zeros
        // and nulls.
        buildParams();
    }

    /**
     * Returns true once the body string is handed to setParams. On JSONException it prints the
     * trace and returns false without calling setParams, and the constructor ignores that result.
     * With org.json, a null fileName, fileMd5, bosHost or httpMd5 leaves that key out of the body
     * instead of writing null.
     */
    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", tid);
            jsonObject.put("fn", fileName);
            jsonObject.put("fs", fileSize);
            jsonObject.put("md5", fileMd5);
            jsonObject.put("host", bosHost);
            jsonObject.put("bmd5", httpMd5);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getApiName() {
        return "TopicGetUploadSignLoader";
    }

    @Override
    public String toString() {
        return "TopicGetUploadSignLoader [fsDBId=" + fsDBId + ", tid=" + tid
                + ", fileName=" + fileName + ", fileSize=" + fileSize
                + ", fileMd5=" + fileMd5 + ", bosHost=" + bosHost
                + ", httpMd5=" + httpMd5 + ", isReady=" + false
                + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener
                + "]";
    }
}
