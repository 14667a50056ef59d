/*
 * Parses the server acknowledgement of a part's upload report, keeping only the result code.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分片向API server报告上传成功
 *
 */
public class GroupSetUploadSuccessResponse extends FShareResponse {

	public GroupSetUploadSuccessResponse(String responseString) {
		super(responseString);
	}

	/**
	 * A reply without a code field parses as OK, since the helper defaults to 0. Malformed text
	 * leaves ERROR.
	 */
	@Override
	public void parseResponse(String responseString) {
		try {
			JSONObject jobj = null;
			jobj = new JSONObject(responseString);
			resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));
		} catch (JSONException e) {
			LogUtil.E(getResponseName(), "createResponse error", e);
		}
	}

	@Override
	protected String getResponseName() {
		return "GroupSetUploadSuccessResponse";
	}
}
