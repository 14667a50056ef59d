/*
 * Builds the POST to group/set/uploadsuccess that reports file fid as uploaded in group gid. The
 * constructor fills params by calling buildParams, so load can follow once a listener is set.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.file.fileshare.FShareConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetUploadSuccessLoader extends FileShareLoader {

    private final long fsDBId;
    private final long gid;
    private final String fid;

    public GroupSetUploadSuccessLoader(final long fsDBId, final long gid, final String fid) {
        this.relativeUrl = "group/set/uploadsuccess";
        this.baseUrl = FShareConstants.baseUrl;
        this.fsDBId = fsDBId;
        this.gid = gid;
        this.fid = fid;

        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    /**
     * Produces a body such as {"gid":7,"fid":"f1"}; a null fid leaves that key out. Returns true
     * when params was set and false after a caught JSONException. Calling it again yields the same
     * text, because all its inputs are final.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", gid);
            jsonObject.put("fid", fid);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public String getApiName() {
        return "GroupSetUploadSuccessLoader";
    }

    @Override
    public String toString() {
        return "GroupSetUploadSuccessLoader [fsDBId=" + fsDBId + ", gid="
                + gid + ", fid=" + fid + ", isReady=" + ready + ", baseUrl=" + baseUrl
                + ", relativeUrl=" + relativeUrl + ", method=" + method + ", params=" + params
                + ", loaderListener=" + loaderListener + "]";
    }

}
