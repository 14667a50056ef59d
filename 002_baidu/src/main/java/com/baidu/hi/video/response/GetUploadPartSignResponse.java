/*
 * Parses the reply to a request for per-part upload signs: a result code, an upload url and a
 * "parts" array whose entries each carry a part number "pn" and a "sign". Each entry becomes an
 * FShareSignResult, and only entries with a non-empty sign are kept in parts.
 */
package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUploadPartSignResponse extends com.baidu.hi.file.fileshare.response.FShareResponse {

    public String url;
    public List<FShareSignResult> parts;

    public GetUploadPartSignResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            // The list is created before any parsing, so parts is never null after this method,
            // even when the JSON is malformed.
            parts = new ArrayList<>();
            JSONObject obj = new JSONObject(json);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(obj, "code"));
            url = getStringField(obj, "url");
            JSONArray jsonArray = getJsonArrayField(obj, "parts");
            // A null array from getJsonArrayField gives a length of 0, so the loop is skipped and
            // parts stays empty instead of failing.
            int len = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < len; i++) {
                JSONObject jObj = new JSONObject(jsonArray.getString(i));
                FShareSignResult part = new FShareSignResult();
                part.partNum = getIntField(jObj, "pn");
                part.partSign = getStringField(jObj, "sign");
                // parts without a sign are skipped
                if (part.partSign != null && part.partSign.length() > 0) {
                    parts.add(part);
                }
            }
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "VideoGetUploadPartSignResponse";
    }
}
