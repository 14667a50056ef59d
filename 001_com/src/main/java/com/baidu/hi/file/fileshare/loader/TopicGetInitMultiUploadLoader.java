/*
 * Builds the POST to topic/get/initmultiupload that opens a multipart upload of a file in topic
 * tid, matching the group version with tid in place of gid. The fields are set before the
 * constructor runs buildParams, since buildParams reads them.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGetInitMultiUploadLoader extends FileShareLoader {

    private final long tid;
    private final long fsDBId;
    private final String fileName;
    private final long fileSize;
    private final String fileMd5;

    public TopicGetInitMultiUploadLoader(final long fsDBId, final long tid, final String fileName,
            final long fileSize, final String fileMd5) {
        this.relativeUrl = "topic/get/initmultiupload";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.tid = tid;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileMd5 = fileMd5;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * For a 4096-byte c.pdf in topic 9 the body holds tid 9, fn "c.pdf", fs 4096 and md5; no host
     * or upload id is sent. Returns true when params is set, and false after a caught
     * JSONException, which leaves params unchanged.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", tid);
            jsonObject.put("fn", fileName);
            jsonObject.put("fs", fileSize);
            jsonObject.put("md5", fileMd5);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public String getApiName() {
        return "TopicGetInitMultiUploadLoader";
    }

    @Override
    public String toString() {
        return "TopicGetInitMultiUploadLoader [fsDBId=" + fsDBId + ", tid="
                + tid + ", fileName=" + fileName + ", fileSize=" + fileSize + ", fileMd5="
                + fileMd5 + ", isReady=" + ready + ", baseUrl=" + baseUrl + ", relativeUrl="
                + relativeUrl + ", method=" + method + ", params=" + params + ", loaderListener="
                + loaderListener + "]";
    }

}
