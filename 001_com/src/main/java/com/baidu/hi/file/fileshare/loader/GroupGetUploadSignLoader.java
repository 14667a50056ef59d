/*
 * Builds the POST to group/get/uploadsign that asks for an upload signature for a file in group
 * gid. The constructor stores the name, size, both MD5 values and the host, then calls buildParams
 * so the JSON body is ready before load. No file id is sent, only the file's description.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupGetUploadSignLoader extends FileShareLoader{

    private final long fsDBId;
    private final long gid;
    private final String fileName;
    private final long fileSize;
    private final String fileMd5;
    private final String bosHost;
    private final String httpMd5;

    public GroupGetUploadSignLoader(final long fsDBId, final long gid,
            final String fileName, final long fileSize, final String fileMd5, final String bosHost, final String httpMd5) {
        this.relativeUrl = "group/get/uploadsign";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.gid = gid;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileMd5 = fileMd5;
        this.bosHost = bosHost;
        this.httpMd5 = httpMd5;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Maps the fields to short keys: fileName to fn, fileSize to fs, fileMd5 to md5, bosHost to
     * host and httpMd5 to bmd5. For a 1024-byte a.txt in group 7 the body holds gid 7, fn "a.txt"
     * and fs 1024, plus the hashes and host. Returns false only if a JSONException was caught,
     * leaving params unchanged.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", gid);
            jsonObject.put("fn", fileName);
            jsonObject.put("fs", fileSize);
            jsonObject.put("md5", fileMd5);
            jsonObject.put("host", bosHost);
            jsonObject.put("bmd5", httpMd5);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public String getApiName() {
        return "GroupGetUploadSign";
    }

    @Override
    public String toString() {
        return "GroupGetUploadSignLoader [fsDBId=" + fsDBId + ", gid="
                + gid + ", fileName=" + fileName + ", fileSize=" + fileSize + ", fileMd5="
                + fileMd5 + ", bosHost=" + bosHost + ", httpMd5=" + httpMd5 + ", isReady=" + ready
                + ", baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener + "]";
    }

}
