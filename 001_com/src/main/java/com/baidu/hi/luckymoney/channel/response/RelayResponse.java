/*
 * Parses the reply to a relay request: the status code and message, an optional like-activity
 * extension, the item's latest money status and the like-button status. The constructor parses
 * non-empty text once. Every step sits in one try, so a JSONException leaves the later fields null
 * and is only logged. getErrorMsg is overridden to return the message captured from status.msg.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- relay
 */
public class RelayResponse extends BaseResponse {
    // 点赞活动的扩展信息
    private LikeExtension likeExtension;

    // 红包处于的最新状态
    private LM_MONEY_STATUS moneyStatus;

    // 点赞按钮状态
    private LmLikeStatus likeStatus;

    public RelayResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    public LM_MONEY_STATUS getMoneyStatus() {
        return moneyStatus;
    }


    public LikeExtension getLikeExtension() {
        return likeExtension;
    }

    public LmLikeStatus getLikeStatus() {
        return likeStatus;
    }

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);

            // status --
            String status = getString(jsonObject, "status");
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }

            // 点赞活动的扩展信息
            if (jsonObject.has("like_active")
                    && jsonObject.has("like_more")) {
                likeExtension = LikeExtension.parse(jsonObject, this);
            }

            // 红包状态
            moneyStatus = LM_MONEY_STATUS.parse(getInt(jsonObject, "money_status"));

            // 点赞按钮状态
            likeStatus = LmLikeStatus.parse(getInt(jsonObject, "like_status"));
        } catch (JSONException je) {
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    /**
     * Returns the errorMsg field as parseResponse left it, with no fallback text.
     */
    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyRelayResponse";
    }

    @Override
    public String toString() {
        return "LuckyMoneyRelayResponse{" +
                "likeExtension=" + likeExtension +
                ", moneyStatus=" + moneyStatus +
                ", likeStatus=" + likeStatus +
                "} " + super.toString();
    }
}
