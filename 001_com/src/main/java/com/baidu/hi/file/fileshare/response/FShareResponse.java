/*
 * Base for parsed file-share server replies. The constructor hands any non-empty text to the
 * subclass parseResponse, which fills resultCode and its own fields through the get*Field helpers.
 * Those helpers return null or 0 for a missing key; for a value of the wrong type they log and
 * return the same default.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FShareResponse {
	/**
	 * Stays ERROR when the reply is null or empty, or when a subclass does not set it.
	 */
	public FSHARE_RESP_CODE resultCode = FSHARE_RESP_CODE.ERROR;

	/**
	 * parseResponse runs before subclass field initializers, so a subclass field given an
	 * initializer would overwrite the parsed value. The subclass fields here are left
	 * uninitialized for that reason.
	 */
	protected FShareResponse(String responseString) {
		if (null != responseString && responseString.length() > 0) {
			parseResponse(responseString);
		}
	}

	protected abstract void parseResponse(String responseString);

	protected abstract String getResponseName();

	protected String getStringField(JSONObject jobj, String key) {
		String rst = null;
		if (jobj.has(key)) {
			try {
				rst = jobj.getString(key);
			} catch (JSONException e) {
				LogUtil.E(getResponseName(), "getString error", e);
			}
		}
		return rst;
	}

	protected long getLongField(JSONObject jobj, String key) {
		long rst = 0;
		if (jobj.has(key)) {
			try {
				rst = jobj.getLong(key);
			} catch (JSONException e) {
				LogUtil.E(getResponseName(), "getLong error", e);
			}
		}
		return rst;
	}

	/**
	 * For example, {"code":"x"} logs and returns 0, while {} returns 0 without logging.
	 */
	protected int getIntField(JSONObject jobj, String key) {
		int rst = 0;
		if (jobj.has(key)) {
			try {
				rst = jobj.getInt(key);
			} catch (JSONException e) {
				LogUtil.E(getResponseName(), "getInt error", e);
			}
		}
		return rst;
	}

	protected JSONArray getJsonArrayField(JSONObject jobj, String key) {
		JSONArray array = null;
		if (jobj.has(key)) {
			try {
				array = jobj.getJSONArray(key);
			} catch (JSONException e) {
				LogUtil.E(getResponseName(), "getJSONArray error", e);
			}
		}
		return array;
	}
}
