/*
 * Parses an upload-preparation reply whose payload sits under a nested data object: sign, fid,
 * upload_url and task_id. The top-level code is stored as a raw integer in code and is not mapped
 * to resultCode, which therefore stays ERROR. The raw value is exposed through getCode.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PicWebAppUploadResponse extends FShareResponse {

    private int code;

    private String uploadUrl;

    private String fid;

    private String sign;

    private long taskId;

    public PicWebAppUploadResponse(String responseString) {
        super(responseString);
    }

    public long getTaskId() {
        return taskId;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public void parseResponse(String responseString) {
        try {
            JSONObject jobj = null;
            // code is read before data, so it survives when data is missing or is not an object.
            // In the latter case getJSONObject throws, and sign, fid and uploadUrl stay null while
            // taskId stays 0.
            jobj = new JSONObject(responseString);
            code = getIntField(jobj, "code");
            if (jobj.has("data")) {
                JSONObject dataObj = jobj.getJSONObject("data");
                if (dataObj != null) {
                    sign = getStringField(dataObj, "sign");
                    fid = getStringField(dataObj, "fid");
                    uploadUrl = getStringField(dataObj, "upload_url");
                    // task_id is read as a long; a missing key gives 0.
                    taskId = getLongField(dataObj, "task_id");
                }
            }
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    public int getCode() {
        return code;
    }

    public String getFid() {
        return fid;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    protected String getResponseName() {
        return "PicWebAppUploadResponse";
    }
}
