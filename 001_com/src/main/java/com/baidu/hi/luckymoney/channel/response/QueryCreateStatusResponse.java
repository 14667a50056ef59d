/*
 * Parses the reply to a creation-status query for a lucky-money item. The nested status object
 * supplies the code and message, and the top-level money_status integer is mapped through
 * LM_MONEY_STATUS.parse. The constructor parses only non-empty text, so moneyStatus stays null for
 * null or empty input or when a JSONException is thrown earlier in parsing.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- 查询创建状态
 */
public class QueryCreateStatusResponse extends BaseResponse {

    // 接口返回的红包状态
    private LM_MONEY_STATUS moneyStatus;

    public QueryCreateStatusResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    public LM_MONEY_STATUS getMoneyStatus() {
        return moneyStatus;
    }

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);

            // status -- 解析code和msg
            String status = getString(jsonObject, "status");
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }

            // 查询到的红包状态
            moneyStatus = LM_MONEY_STATUS.parse(getInt(jsonObject, "money_status"));
        } catch (JSONException je) {
            // The exception is logged under the tag from getResponseName and not rethrown, so
            // callers see only the fields set so far.
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyChannelConstant";
    }

    @Override
    public String toString() {
        return "LuckyMoneyQueryCreateStatusResponse{" +
                "moneyStatus=" + moneyStatus +
                "} " + super.toString();
    }
}
