/*
 * Builds the POST request that finishes a multipart upload in a group. The constructor puts gid,
 * fid and the upload id into the query string of relativeUrl. It then calls buildParams, which
 * turns the list of completed parts into the JSON body that FileShareLoader.load sends. Once
 * constructed, the request only needs a listener before load.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;
import com.baidu.hi.file.fileshare.FSharePartComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteMultiUploadLoader extends FileShareLoader {

    private final long fsDBId;
    private final List<FSharePartComplete> partResponseList;

    public CompleteMultiUploadLoader(final long fsDBId, final long gid, final String fid, final String uploadId,
            final List<FSharePartComplete> partResponseList) {
        // For gid 5, fid "f1" and uploadId "u9" this yields
        // group/set/completemultipartupload?gid=5&fid=f1&upid=u9, with the values joined as given.
        this.relativeUrl =
                "group/set/completemultipartupload?gid=" + gid + "&fid=" + fid + "&upid=" + uploadId;
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.partResponseList = partResponseList;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Returns true once params holds the body; on a JSONException it prints the trace and returns
     * false, leaving params as it was. A null or empty list gives {"parts":[]}. Two parts give
     * {"parts":[{"partNumber":1,"eTag":"a"},{"partNumber":2,"eTag":"b"}]}, kept in list order.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            final JSONArray partsArray = new JSONArray();
            int size = 0;

            if (null != partResponseList) {

                size = partResponseList.size();
            }

            for (int i = 0; i < size; i++) {

                FSharePartComplete part = partResponseList.get(i);
                JSONObject partObject = new JSONObject();
                partObject.put("partNumber", part.partNumber);
                partObject.put("eTag", part.eTag);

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
        return "GroupSetCompleteMultipartUpload";
    }

    @Override
    public String toString() {
        return "GroupSetCompleteMultipartUploadLoader [fsDBId=" + fsDBId
                + ", partResponseList=" + partResponseList + ", isReady=" + ready
                + ", baseUrl=" + baseUrl + ", relativeUrl=" + relativeUrl + ", method=" + method
                + ", params=" + params + ", loaderListener=" + loaderListener + "]";
    }

}
