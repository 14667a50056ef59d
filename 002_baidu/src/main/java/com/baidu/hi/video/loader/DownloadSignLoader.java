/*
 * Requests a download signature for a shared file. The constructor points the loader at the
 * file-share server's /user/get/download path as a POST and stores the sender, group, file ID and
 * host. It then calls buildParams at once, so the JSON request body is set through setParams
 * before the loader is used.
 */
package com.baidu.hi.video.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: 获取下载签名
 */
public class DownloadSignLoader extends FileShareLoader {

    private final long senderId;
    private final long gid;
    private final String fid;
    private final String host;

    /**
     * 获取下载签名
     * @param senderId senderId
     * @param gid gid
     * @param fid fid
     * @param host host
     */
    public DownloadSignLoader(long senderId, long gid, String fid, String host) {
        super();
        relativeUrl = "/user/get/download";
        baseUrl = Constant.FSHARE_SERVER;
        this.senderId = senderId;
        this.gid = gid;
        this.fid = fid;
        this.host = host;
        setMethod(FSHARE_METHOD_TYPE.POST);
        buildParams();
    }

    @Override
    public String getApiName() {
        return "VideoGetDownloadSignLoader";
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender", senderId);
            jsonObject.put("fid", fid);
            // gid is sent only when it is positive; a value of 0 or below leaves the key out of
            // the body entirely.
            if (gid > 0) {
                jsonObject.put("gid", gid);
            }
            jsonObject.put("host", host);
            setParams(jsonObject.toString());
        } catch (JSONException e) {
            // On a JSON error setParams is skipped and false is returned; the constructor ignores
            // this result.
            return false;
        }
        return true;
    }
}
