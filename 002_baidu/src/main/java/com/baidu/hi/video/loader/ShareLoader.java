/*
 * Shares an uploaded file with a receiver. The constructor copies the target, file ID, name and
 * size out of an FShareFile, chooses a category from the target type, and sets the /user/set/share
 * path and the POST method. buildParams then writes these values, plus a fixed expire value, as
 * the JSON body.
 */
package com.baidu.hi.video.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoader extends FileShareLoader {
    private final long receiverId;
    private final int category;
    private final String fid;
    private final String fileName;
    private final long fileSize;

    /**
     * Instantiates a new Share loader.
     *
     * @param fshareFile the fshare file
     */
    public ShareLoader(FShareFile fshareFile) {
        super();
        relativeUrl = "/user/set/share";
        baseUrl = Constant.FSHARE_SERVER;
        this.receiverId = fshareFile.targetId;
        this.fid = fshareFile.fileId;
        // Target types 2 and 6 map to category 3; every other target type, for example 1, maps to
        // category 1.
        if (fshareFile.targetType==2||
                fshareFile.targetType==6) {
            this.category = 3;
        } else {
            this.category = 1;
        }
        this.fileName = fshareFile.fileName;
        this.fileSize = fshareFile.fileSize;
        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    @Override
    public String getApiName() {
        return "VideoShareLoader";
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receiver", this.receiverId);
            jsonObject.put("category", this.category);
            jsonObject.put("fid", this.fid);
            jsonObject.put("fname", this.fileName);
            jsonObject.put("fsz", this.fileSize);
            // expire is a constant sent with every share, not a value taken from the FShareFile.
            jsonObject.put("expire", 7776000L);
            setParams(jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
