/*
 * Parses the reply to a download signature request into the result code, the signature and the
 * download URL.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件的下载签名（TOKEN）
 *
 *  FS获取下载签名
 */
public class TopicGetDownloadSignResponse extends FShareResponse {
	public String sign;
    public String url;

	public TopicGetDownloadSignResponse(String responseString) {
		super(responseString);
	}

	/**
	 * The code is mapped even when sign or url is absent. A reply of {"code":0} therefore yields
	 * OK with a null sign and a null url.
	 */
	@Override
	public void parseResponse(String responseString) {
		try {
			JSONObject jobj = null;
			jobj = new JSONObject(responseString);
			this.resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));
			this.sign = getStringField(jobj, "sign");
            this.url = getStringField(jobj, "url");
		} catch (JSONException e) {
			LogUtil.E(getResponseName(), "createResponse error", e);
		}
	}

	@Override
	protected String getResponseName() {
		return "TopicGetDownloadSignResponse";
	}
}
