/*
 * Builds a POST request that tries to open one lucky money, identified by its id. The constructor
 * stores the id and sets the token, context, endpoint, method and channel on the base request. It
 * then calls buildParams, which puts the id alone into the JSON body.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TryopenRequest extends BaseRequest {

    /**
     * 红包 id
     */
    private final String moneyId;

    public TryopenRequest(String moneyId, LmChannelType type, String token, Context context) {
        this.moneyId = moneyId;

        setBduss(token);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("tryopen");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(type);
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyTryopenRequest";
    }

    public void buildParams() {
        try {
            JSONObject jsonBody = new JSONObject();
            // The body holds money_id and nothing else. With org.json, putting a null value drops
            // the key, so a null moneyId gives an empty object.
            jsonBody.put("money_id", moneyId);
            setParams(jsonBody.toString());
        } catch (JSONException jsonEx) {
            // On failure the error is only logged, and no params are set by this call.
            LogUtil.lme(getRequestName(), "setArgs", jsonEx);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyTryopenRequest{");
        builder.append("moneyID='").append(moneyId).append('\'');
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
