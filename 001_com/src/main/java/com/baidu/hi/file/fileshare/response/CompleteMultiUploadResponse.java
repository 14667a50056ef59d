/*
 * Parses the server reply sent after a file or its parts finish uploading; only the result code is
 * read.
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件或分片上传成功后，通知服务器
 *
 */
public class CompleteMultiUploadResponse extends FShareResponse {

    public CompleteMultiUploadResponse(String responseString) {
        super(responseString);
    }

    /**
     * A reply without a code field yields 0 and so OK. Unparsable text is logged and leaves
     * resultCode at the ERROR default set by FShareResponse.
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
		return "GroupSetCompleteMultipartUploadResponse";
	}
}
