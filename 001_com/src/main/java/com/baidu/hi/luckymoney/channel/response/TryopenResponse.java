/*
 * Parses the reply to a tryopen request for its status block only, setting the inherited code and
 * message from the nested status object; no other payload field is read. Null or empty text skips
 * parsing. A JSONException is logged and the fields stay as they were, so callers judge the
 * outcome from the code alone.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- tryopen, 仅解析status
 */
public class TryopenResponse extends BaseResponse {

    public TryopenResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);

            // status --
            String status = getString(jsonObject, "status");
            // When status is missing or empty, the code and message keep their base-class values.
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }
        } catch (JSONException je) {
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    @Override
    public String getResponseName() {
        // Used as the log tag when parsing fails.
        return "LuckyMoneyTryopenResponse";
    }

    @Override
    public String toString() {
        return "LuckyMoneyTryopenResponse{" +
                "} " + super.toString();
    }
}
