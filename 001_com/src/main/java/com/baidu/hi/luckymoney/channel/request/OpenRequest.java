/*
 * Builds the POST request to the "open" path. The constructor reads device risk data from the
 * context, applies the shared request settings, and calls buildParams. buildParams writes the
 * name, money id, user type code, five risk fields and a string version "3" into the JSON body.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRiskParams;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRequest extends BaseRequest {
    private final String baiduId;
    private final String moneyId;
    private final LM_USER_TYPE userType;
    private final LuckyMoneyRiskParams riskParams;

    public OpenRequest(final String baiduId, final String moneyId, final LM_USER_TYPE userType,
                       final LmChannelType channelType, final String bduss, final Context context) {
        this.baiduId = baiduId;
        this.moneyId = moneyId;
        this.userType = userType;
        // Risk data is captured once from the context when the request is created.
        this.riskParams = LuckyMoneyRiskParams.fromContext(context);

        setBduss(bduss);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("open");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(channelType);

        // Called after every field it reads has been assigned.
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyOpenRequest";
    }

    public void buildParams() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("name", baiduId);
            payload.put("money_id", moneyId);
            payload.put("user_type", userType.getCode());
            // These are the same device fields LikeRequest sends, without the like-specific source
            // and token.
            payload.put("user_agent", riskParams.getUserAgent());
            payload.put("cuid", riskParams.getCuid());
            payload.put("imei", riskParams.getImei());
            payload.put("imsi", riskParams.getImsi());
            payload.put("sim_serial_num", riskParams.getSimSerialNum());
            payload.put("version", "3");
            setParams(payload.toString());
        } catch (JSONException e) {
            LogUtil.lme(getRequestName(), "setArgs", e);
        }
    }

    @Override
    public String toString() {
        return "LuckyMoneyOpenRequest{" +
                "baiduID='" + baiduId + '\'' +
                ", moneyID='" + moneyId + '\'' +
                ", userType=" + userType +
                ", riskParams=" + riskParams +
                "} " + super.toString();
    }
}
