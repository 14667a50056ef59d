/*
 * Parses the reply that opens an upload. It yields the file id, URL, upload id and fu flag along
 * with the result code, and toString prints all five.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件或分片之前获取fid和updid
 *
 */
public class InitMultiUploadResponse extends FShareResponse {

    //  返回的fid
    public String fid;

    public String url;

    public String uploadId;

    public FSHARE_FU_CODE fuCode;

    public InitMultiUploadResponse(String responseString) {
		super(responseString);
	}

	/**
	 * The server key "upid" fills uploadId. Missing strings stay null and a missing fu parses as
	 * FALSE. If the text is not a JSON object, every field keeps its default, including ERROR as
	 * resultCode and a null fuCode.
	 */
	@Override
	public void parseResponse(String responseString) {
		try {
			JSONObject jobj = null;
			jobj = new JSONObject(responseString);
			resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));
			fid = getStringField(jobj, "fid");
			url = getStringField(jobj, "url");
			uploadId = getStringField(jobj, "upid");
            fuCode = FSHARE_FU_CODE.parse(getIntField(jobj, "fu"));
		} catch (JSONException e) {
			LogUtil.E(getResponseName(), "createResponse error", e);
		}
	}

	@Override
	protected String getResponseName() {
		return "GroupGetInitMultiuploadResponse";
	}

    @Override
    public String toString() {
        return "GroupGetInitMultiuploadResponse [fid=" + fid + ", url=" + url
                        + ", uploadId=" + uploadId + ", fu=" + fuCode
                        + ", code=" + resultCode + "]";
    }
}
