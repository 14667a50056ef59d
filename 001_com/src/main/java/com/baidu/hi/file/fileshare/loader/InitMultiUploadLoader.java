/*
 * Builds the POST to group/get/initmultiupload that opens a multipart upload for a file in group
 * gid, sending its name, size and MD5. The constructor runs buildParams, so the JSON body is ready
 * before load. The later part-sign and complete loaders take an upload id, which this request does
 * not send.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMultiUploadLoader extends FileShareLoader {

    private final long fsDBId;
    private final long gid;
    private final String fileName;
    private final long fileSize;
    private final String fileMd5;

    public InitMultiUploadLoader(final long fsDBId, final long gid,
            final String fileName, final long fileSize, final String fileMd5) {
        this.relativeUrl = "group/get/initmultiupload";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.gid = gid;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileMd5 = fileMd5;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Uses the upload-sign keys without host and bmd5. For a 2048-byte b.zip in group 7 the body
     * holds gid 7, fn "b.zip", fs 2048 and md5. Returns false, leaving params as it was, only
     * after a caught JSONException.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", gid);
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
        return "GroupGetInitMultiUpload";
    }

    @Override
    public String toString() {
        return "GroupGetInitMultiUploadLoader [fsDBId=" + fsDBId + ", gid="
                + gid + ", fileName=" + fileName + ", fileSize=" + fileSize
                + ", fileMd5=" + fileMd5 + ", isReady=" + ready + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method + ", params=" + params
                + ", loaderListener=" + loaderListener + "]";
    }

}
