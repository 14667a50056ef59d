/*
 * Parses the reply to finishing a like, which carries only a status block. An empty body is
 * skipped and code keeps the unknown-server-error default. Otherwise code and errorMsg come from
 * the nested status object.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishLikeResponse extends BaseResponse {

    public FinishLikeResponse(String body) {
        if (!TextUtils.isEmpty(body)) {
            parseResponse(body);
        }
    }

    public void parseResponse(String body) {
        try {
            JSONObject rootJson = new JSONObject(body);
            String status = getString(rootJson, "status");
            if (!TextUtils.isEmpty(status)) {
                // Malformed status text throws here; the error is logged and the defaults are
                // kept.
                JSONObject statusJson = new JSONObject(status);
                this.code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                this.errorMsg = getString(statusJson, "msg");
            }

        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "createResponse error", jsonEx);
        }
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyFinishLikeResponse";
    }

    @Override
    public String toString() {
        return "LuckyMoneyFinishLikeResponse" + "{} " + super.toString();
    }
}
