/*
 * Builds the POST request to the "finishlike" path for one packet. The constructor applies the
 * shared settings and then calls buildParams. buildParams writes a JSON body holding only the
 * money id, for example {"money_id":"m1"} for id "m1".
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishRequest extends BaseRequest {
    private final String moneyId;

    public FinishRequest(final String moneyId, final LmChannelType channelType, final String bduss, final Context context) {
        this.moneyId = moneyId;
        setBduss(bduss);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("finishlike");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(channelType);

        // Runs after moneyId is assigned, since the body is built from it.
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyFinishRequest";
    }

    /**
     * A JSONException leaves the params unset and is only logged.
     */
    public void buildParams() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("money_id", moneyId);
            setParams(payload.toString());
        } catch (JSONException e) {
            LogUtil.lme(getRequestName(), "setArgs", e);
        }
    }

    @Override
    public String toString() {
        return "LuckyMoneyFinishRequest{" +
                "moneyID='" + moneyId + '\'' +
                "} " + super.toString();
    }
}
