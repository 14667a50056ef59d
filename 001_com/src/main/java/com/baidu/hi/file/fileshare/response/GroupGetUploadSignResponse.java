/*
 * Parses the reply to an upload signature request into the result code, signature, file id, URL
 * and fu flag.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupGetUploadSignResponse extends FShareResponse {

    // # 上传签名
    public String sign;

    //  返回的fid
    public String fid;

    public String url;

    public FSHARE_FU_CODE fuCode;

    public GroupGetUploadSignResponse(String responseString) {
		super(responseString);
	}

	/**
	 * Missing keys leave the strings null and turn code and fu into 0, that is OK and FALSE.
	 * fuCode stays null only when the text was empty or could not be parsed as a JSON object.
	 */
	@Override
	public void parseResponse(String responseString) {
		try {
			JSONObject jobj = null;
			jobj = new JSONObject(responseString);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));
            sign = getStringField(jobj, "sign");
            fid = getStringField(jobj, "fid");
            url = getStringField(jobj, "url");
            fuCode = FSHARE_FU_CODE.parse(getIntField(jobj, "fu"));
		} catch (JSONException e) {
			LogUtil.E(getResponseName(), "createResponse error", e);
		}
	}

	@Override
	protected String getResponseName() {
		return "GroupGetUploadSignResponse";
	}
}
