/*
 * Builds the POST to topic/get/uploadpartsign that asks for signatures for parts of a multipart
 * upload in topic tid. The constructor stores the upload id and the part list, then buildParams
 * writes one JSON entry per part, so the request covers exactly the parts given. partRequestList
 * stays public, but the body is a snapshot taken at construction.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;
import com.baidu.hi.file.fileshare.FShareSignPart;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicGetUploadPartSignLoader extends FileShareLoader {

    private final long fsDBId;
    private final long tid;
    private final String fid;
    private final String host;
    /**
     * Changes to this list's contents after construction do not reach params unless buildParams is
     * called again.
     */
    public final List<FShareSignPart> partRequestList;
    private final String uploadId;

    public TopicGetUploadPartSignLoader(final long fsDBId, final long tid, final String fid, final String host,
            final String uploadId, final List<FShareSignPart> partRequestList) {
        this.relativeUrl = "topic/get/uploadpartsign";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.tid = tid;
        this.fid = fid;
        this.host = host;
        this.uploadId = uploadId;
        this.partRequestList = partRequestList;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Each part becomes {"pn":partNum,"bmd5":bmd5}, in list order. With parts 1 and 2 the body
     * holds tid, fid, host, upid and parts [{"pn":1,...},{"pn":2,...}]. A null list sends an empty
     * parts array. Returns false after a caught JSONException.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", tid);
            jsonObject.put("fid", fid);
            jsonObject.put("host", host);
            jsonObject.put("upid", uploadId);
            final JSONArray partsArray = new JSONArray();
            int size = 0;
            if (null != partRequestList) {
                size = partRequestList.size();
            }
            for (int i = 0; i < size; i++) {
                FShareSignPart part = partRequestList.get(i);
                JSONObject partObject = new JSONObject();
                partObject.put("pn", part.partNum);
                partObject.put("bmd5", part.bmd5);
                partsArray.put(partObject);
            }
            jsonObject.put("parts", partsArray);
            setParams(jsonObject.toString());
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public String getApiName() {
        return "TopicGetUploadPartSignLoader";
    }

    @Override
    public String toString() {
        return "TopicGetUploadPartSignLoader [fsDBId=" + fsDBId
                + ", tid=" + tid + ", fid=" + fid + ", host=" + host + ", uploadId="
                + uploadId + ", partRequestList=" + partRequestList + ", isReady=" + ready
                + ", baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener + "]";
    }

}
