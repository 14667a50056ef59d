/*
 * Parses a user upload-part-signature reply. It reads the result code, fid, uploadId and url, then
 * builds a list of FShareSignResult entries, one for each part in the "parts" array that carries a
 * signature. Each array entry is read as a string and parsed again as its own JSON object holding
 * "pn" and "sign".
 */
package com.baidu.hi.file.fileshare.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGetUploadPartSignResponse extends FShareResponse {
    private String fid;
    private String uploadId;
    public String url;
    public List<FShareSignResult> parts;

    public UserGetUploadPartSignResponse(String json) {
        super(json);
    }

    @Override
    public void parseResponse(String json) {
        try {
            // The list is created before any parsing, so parts is non-null even when the JSON is
            // malformed; it is then just empty.
            parts = new ArrayList<>();
            JSONObject resultObj = new JSONObject(json);

            resultCode = FSHARE_RESP_CODE.parse(getIntField(resultObj, "code"));
            fid = getStringField(resultObj, "fid");
            uploadId = getStringField(resultObj, "uploadId");
            url = getStringField(resultObj, "url");

            JSONArray list = getJsonArrayField(resultObj, "parts");
            // A missing "parts" array gives a count of 0 and an empty list, not an error.
            int count = list != null ? list.length() : 0;
            for (int i = 0; i < count; i++) {
                // A JSONException inside the loop stops it, keeping only the parts already added.
                String reqBodyJson = list.getString(i);
                JSONObject tempCardObj = new JSONObject(reqBodyJson);
                FShareSignResult partSignResult = new FShareSignResult();
                partSignResult.partNum = getIntField(tempCardObj, "pn");
                // Example: three entries where the second has an empty "sign" leave two parts,
                // numbered from the first and third entries.
                partSignResult.partSign = getStringField(tempCardObj, "sign");
                // Only parts that came with a signature are kept
                if (partSignResult.partSign != null && partSignResult.partSign.length() > 0)
                    parts.add(partSignResult);
            }
        } catch (JSONException e) {
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "UserGetUploadPartSignResponse";
    }
}
