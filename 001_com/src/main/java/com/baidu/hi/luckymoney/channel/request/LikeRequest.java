/*
 * Builds the POST request to the "like" path. The constructor collects risk data from the context
 * through LuckyMoneyRiskParams, applies the shared request settings, and calls buildParams.
 * buildParams writes a JSON body with the user's name, the money id, the user type code, the
 * device risk fields, a fixed version, and the source and token from LuckyMoneyLikeParams.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyLikeParams;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRiskParams;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequest extends BaseRequest {
    private final String baiduId;
    private final String moneyId;
    private final LM_USER_TYPE userType;
    private final LuckyMoneyRiskParams riskParams;
    private final LuckyMoneyLikeParams likeParams;

    public LikeRequest(final String baiduId, final String moneyId, final LM_USER_TYPE userType,
            final LuckyMoneyLikeParams likeParams, final LmChannelType channelType,
            final String bduss, final Context context) {
        this.baiduId = baiduId;
        this.moneyId = moneyId;
        this.userType = userType;
        // Read once here, so the body reflects the device data at construction time, not at send
        // time.
        this.riskParams = LuckyMoneyRiskParams.fromContext(context);
        this.likeParams = likeParams;

        setBduss(bduss);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("like");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(channelType);

        // Must run last: it reads riskParams and likeParams, which are assigned above.
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyLikeRequest";
    }

    public void buildParams() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("name", baiduId);
            payload.put("money_id", moneyId);
            payload.put("user_type", userType.getCode());
            // These five device fields come from riskParams; the same set is sent by OpenRequest.
            payload.put("user_agent", riskParams.getUserAgent());
            payload.put("cuid", riskParams.getCuid());
            payload.put("imei", riskParams.getImei());
            payload.put("imsi", riskParams.getImsi());
            payload.put("sim_serial_num", riskParams.getSimSerialNum());
            // The version is sent as the string "3", not as a number.
            payload.put("version", "3");
            // The source type is sent as its getCode value alongside the source id and like token.
            payload.put("from_type", likeParams.getFromType().getCode());
            payload.put("from_id", likeParams.getFromId());
            payload.put("like_token", likeParams.getLikeToken());

            setParams(payload.toString());
        } catch (JSONException e) {
            LogUtil.lme(getRequestName(), "setArgs", e);
        }
    }

    @Override
    public String toString() {
        return "LuckyMoneyLikeRequest{" +
                "baiduID='" + baiduId + '\'' +
                ", moneyID='" + moneyId + '\'' +
                ", userType=" + userType +
                ", riskParams=" + riskParams +
                ", likeParams=" + likeParams +
                "} " + super.toString();
    }
}
