/*
 * Parses the server reply to creating a lucky money. The constructor parses only a non-empty body,
 * so an empty body leaves the unknown-error defaults and null fields. parseResponse reads the
 * status block into code and message, then the new money id and the cash desk parameter string.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateResponse extends BaseResponse {

    /**
     * 红包 id
     */
    private String moneyId;
    /**
     * 收银台参数
     */
    private String cashDeskParams;

    public CreateResponse(String body) {
        if (!TextUtils.isEmpty(body)) {
            parseResponse(body);
        }
    }

    public String getMoneyId() {
        return moneyId;
    }

    public String getCashDeskParams() {
        return cashDeskParams;
    }

    public void parseResponse(String body) {
        try {
            JSONObject rootJson = new JSONObject(body);
            String status = getString(rootJson, "status");
            if (!TextUtils.isEmpty(status)) {
                // The status object is fetched as text and parsed again. A missing code makes
                // getInt return 0, which is passed to LM_CHANNEL_CODE.parse, and a missing msg
                // sets errorMsg to null.
                JSONObject statusJson = new JSONObject(status);
                this.code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                this.errorMsg = getString(statusJson, "msg");
            }
            moneyId = getString(rootJson, "money_id");
            cashDeskParams = getString(rootJson, "cashdesk_param");

        } catch (JSONException jsonEx) {
            // A JSON error stops parsing at the failing step, so the fields after it stay null.
            LogUtil.lme(getResponseName(), "createResponse error", jsonEx);
        }
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyCreateResponse";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyCreateResponse").append("{");
        builder.append("cashDeskParams='").append(cashDeskParams).append('\'');
        builder.append(", errorMsg='").append(errorMsg).append('\'');
        builder.append(", moneyID='").append(moneyId).append('\'');
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
