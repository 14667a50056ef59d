/*
 * Parses the reply to a batch part-signature request into the result code and a list of part
 * numbers paired with their signatures, taken from the signs array.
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

/**
 * 获取一批文件分片的签名
 *
 */
public class TopicGetUploadPartSignResponse extends FShareResponse {

    /**
     * Null when the reply text was empty. Otherwise it is a list, possibly empty, created before
     * any JSON is read.
     */
    public List<FShareSignResult> partSignList;

    public TopicGetUploadPartSignResponse(String responseString) {
        super(responseString);
    }

    /**
     * Each array element is read as a string and parsed again as an object. Elements with a
     * missing or empty sign are skipped, so the list can be shorter than the array. For example,
     * signs [{"pn":1,"sign":"a"},{"pn":2,"sign":""}] yields one entry, part 1. A missing pn gives
     * part number 0.
     */
    @Override
    public void parseResponse(String responseString) {
        try {
            partSignList = new ArrayList<FShareSignResult>();

            JSONObject jobj = new JSONObject(responseString);
            resultCode = FSHARE_RESP_CODE.parse(getIntField(jobj, "code"));

            //  返回的签名信息
            JSONArray array = getJsonArrayField(jobj, "signs");
            // A missing or non-array signs field means zero iterations rather than an error, and
            // the code is still set.
            int numOfParts = (array != null) ? array.length() : 0;
            for (int i = 0; i < numOfParts; i++) {
                jobj = new JSONObject(array.getString(i));

                FShareSignResult part = new FShareSignResult();
                part.partNum = getIntField(jobj, "pn");
                part.partSign = getStringField(jobj, "sign");
                if (null != part.partSign && part.partSign.length() > 0) {
                    partSignList.add(part);
                }
            }
        } catch (JSONException e) {
            // A failure partway through keeps the entries already added and any resultCode already
            // set.
            LogUtil.E(getResponseName(), "createResponse error", e);
        }
    }

    @Override
    protected String getResponseName() {
        return "TopicGetUploadPartSignResponse";
    }

    @Override
    public String toString() {
        return "TopicGetUploadPartSignResponse [partSignList=" + partSignList
                        + ", code=" + resultCode + "]";
    }
}
