package com.baidu.hi.video.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.file.fileshare.FShareSignPart;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.loader.FSHARE_METHOD_TYPE;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: 上传多分块签名
 */
public class UploadPartSignLoader extends FileShareLoader {

    private final String fid;
    private final String host;
    private final String uploadId;
    /**
     * Public and not copied, so changes to the list after construction do not alter the already
     * built params.
     */
    public final List<FShareSignPart> parts;

    /**
     * Instantiates a new Upload part sign loader.
     *
     * @param fid      the fid
     * @param host     the host
     * @param uploadId the upload id
     * @param parts    the parts
     */
    public UploadPartSignLoader(String fid, String host, String uploadId, List<FShareSignPart> parts) {
        // Requests upload signatures for the listed parts of a multipart upload.
        super();
        relativeUrl = "/user/get/upmulti";
        baseUrl = Constant.FSHARE_SERVER;
        this.fid = fid;
        this.host = host;
        this.uploadId = uploadId;
        this.parts = parts;
        setMethod(FSHARE_METHOD_TYPE.POST);

        buildParams();
    }

    @Override
    public String getApiName() {
        return "VideoGetUploadPartSignLoader";
    }

    public boolean buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("op", "getsign");
            jsonObject.put("fid", fid);
            jsonObject.put("uploadId", uploadId);
            jsonObject.put("host", host);

            JSONArray pArr = new JSONArray();
            // A null list is sent as an empty parts array, not omitted.
            int size = parts != null ? parts.size() : 0;
            for (int i = 0; i < size; i++) {
                FShareSignPart part = parts.get(i);
                JSONObject p = new JSONObject();
                // Each entry carries only the part number and its block MD5; other FShareSignPart
                // fields are not sent.
                p.put("pn", part.partNum);
                p.put("bmd5", part.bmd5);
                pArr.put(p);
            }
            jsonObject.put("parts", pArr);

            setParams(jsonObject.toString());
        } catch (JSONException ex) {
            // On failure the params stay unset and false is returned; the constructor ignores that
            // result.
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
