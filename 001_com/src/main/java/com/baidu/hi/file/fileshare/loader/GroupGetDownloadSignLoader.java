/*
 * Builds the POST to group/get/downloadsign that asks for a download signature for file fid in
 * group gid. The constructor stores the inputs and calls buildParams, so params is filled before
 * any load. The download mode is sent under the key rd.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupGetDownloadSignLoader extends FileShareLoader {

    private final long fsDBId;
    private final long gid;
    private final String fid;
    private final int downloadMode;
    private final String host;

    public GroupGetDownloadSignLoader(
            final long fsDBId, final long gid, final String fid,
            final int downloadMode, final String host) {
        this.relativeUrl = "group/get/downloadsign";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.gid = gid;
        this.fid = fid;
        this.downloadMode = downloadMode;
        this.host = host;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();

    }


    /**
     * Returns true once params is set, or false after printing a JSONException. For gid 7, fid
     * "f1", mode 1 and host "h" the body holds gid 7, fid "f1", rd 1 and host "h". org.json drops
     * a key whose value is null, such as a null host.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", gid);
            jsonObject.put("fid", fid);
            jsonObject.put("rd", downloadMode);
            jsonObject.put("host",  host);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }


    @Override
    public String getApiName() {
        return "GroupGetDownloadSign";
    }

    @Override
    public String toString(){
        return "GroupGetDownloadSignLoader [fsDBId="
                + fsDBId + ", gid=" + gid + ", fid=" + fid + ", rd="
                + downloadMode + ", host=" + host + ", isReady=" + ready + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method + ", params=" + params
                + ", loaderListener=" + loaderListener + "]";
    }

}
