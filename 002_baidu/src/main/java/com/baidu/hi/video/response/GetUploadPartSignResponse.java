package com.baidu.hi.video.response;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.PartSign;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUploadPartSignResponse extends com.baidu.hi.file.fileshare.response.BaseResponse {

    public String url;
    public List<PartSign> parts;

    public GetUploadPartSignResponse(final String json) {
        super(json);
    }

    @Override
    public void parseResponse(final String json) {
        try {
            // The list is created before parsing, so it is empty, not null, even when the JSON is
            // malformed.
            parts = new ArrayList<>();
            JSONObject obj = new JSONObject(json);
            respCode = FSHARE_RESP_CODE.parse(readInt(obj, "code"));
            url = readString(obj, "url");
            JSONArray jsonArray = readArray(obj, "parts");
            // A missing "parts" array counts as zero parts rather than an error.
            int len = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < len; i++) {
                // Each element is read as a string and parsed again, so every entry must be a JSON
                // object or its text.
                JSONObject jObj = new JSONObject(jsonArray.getString(i));
                PartSign part = new PartSign();
                part.partNumber = readInt(jObj, "pn");
                part.sign = readString(jObj, "sign");
                // parts without a sign are skipped
                if (part.sign != null && part.sign.length() > 0) {
                    parts.add(part);
                }
            }
        } catch (JSONException e) {
            // A bad element aborts the loop, keeping the parts added before it; for example a
            // failure at index 2 leaves at most two parts.
            LogUtil.E(getLogTag(), "createResponse error", e);
        }
    }

    @Override
    protected String getLogTag() {
        return "VideoGetUploadPartSignResponse";
    }
}
