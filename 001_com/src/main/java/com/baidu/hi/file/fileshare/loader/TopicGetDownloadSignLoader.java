/*
 * Builds the POST to topic/get/downloadsign, the topic counterpart of the group download-sign
 * request. The body carries tid instead of gid, plus fid, the download mode as rd, and host. The
 * constructor calls buildParams, so params is ready before load.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGetDownloadSignLoader extends FileShareLoader {

    private final long fsDBId;
    private final long tid;
    private final String fid;
    private final int downloadMode;
    private final String host;

    public TopicGetDownloadSignLoader(final long fsDBId, final long tid, final String fid,
            final int downloadMode, final String host) {
        this.relativeUrl = "topic/get/downloadsign";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.tid = tid;
        this.fid = fid;
        this.downloadMode = downloadMode;
        this.host = host;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * For tid 9, fid "f1", mode 0 and host "h" the body is {"tid":9,"fid":"f1","rd":0,"host":"h"},
     * in no fixed key order; a null fid or host drops that key. Returns false only after a caught
     * JSONException.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", tid);
            jsonObject.put("fid", fid);
            jsonObject.put("rd", downloadMode);
            jsonObject.put("host", host);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public String getApiName() {
        return "TopicGetDownloadSign";
    }

    @Override
    public String toString() {
        return "TopicGetDownloadSignLoader [fsDBId=" + fsDBId + ", tid="
                + tid + ", fid=" + fid + ", rd=" + downloadMode + ", host="
                + host + ", isReady=" + ready + ", baseUrl=" + baseUrl + ", relativeUrl="
                + relativeUrl + ", method=" + method + ", params=" + params + ", loaderListener="
                + loaderListener + "]";
    }

}
