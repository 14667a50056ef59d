/*
 * Tells the file-share server that the parts of a multipart upload are finished. The constructor
 * sets the /user/set/upnotify path and the POST method, stores the file ID, upload ID and
 * completed-part list, and calls buildParams. That turns them into a JSON body holding one entry
 * per part.
 */
package com.baidu.hi.video.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FSharePartComplete;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: 通知多分块上传完成
 */
public class NotifyMultiplePartUploadLoader extends FileShareLoader {

    private final String fid;
    private final String uploadId;
    private final List<FSharePartComplete> parts;

    /**
     * Instantiates a new Notify multiple part upload loader.
     *
     * @param fid      fid
     * @param uploadId uploadId
     * @param parts    parts
     */
    public NotifyMultiplePartUploadLoader(String fid, String uploadId, List<FSharePartComplete> parts) {
        super();
        relativeUrl = "/user/set/upnotify";
        baseUrl = Constant.FSHARE_SERVER;
        this.fid = fid;
        this.uploadId = uploadId;
        this.parts = parts;
        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    @Override
    public String getApiName() {
        return "VideoNotifyMultiplePartUploadLoader";
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray pArr = new JSONArray();
            // A null list is treated like an empty one, so the request still carries an empty
            // parts array.
            int size = parts != null ? parts.size() : 0;
            for (int i = 0; i < size; i++) {
                FSharePartComplete part = parts.get(i);
                JSONObject p = new JSONObject();
                // Entries keep the list's order and carry only partNumber and eTag, so a list of
                // three parts yields a three-element parts array.
                p.put("partNumber", part.partNumber);
                p.put("eTag", part.eTag);
                pArr.put(p);
            }

            jsonObject.put("fid", this.fid);
            jsonObject.put("uploadId", this.uploadId);
            jsonObject.put("parts", pArr);

            setParams(jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
