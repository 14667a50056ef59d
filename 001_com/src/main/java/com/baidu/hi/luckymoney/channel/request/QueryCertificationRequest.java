/*
 * Builds a POST request that asks the lucky-money service about the real-name verification of one
 * user. The constructor stores the uid and sets the token, context, endpoint, method and channel
 * on the base request. It then calls buildParams, which writes the uid and a fixed version into
 * the JSON body.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCertificationRequest extends BaseRequest {

    private final long uid;

    public QueryCertificationRequest(Context context, long uid, LmChannelType type,
            String token) {
        // The uid is assigned before the setup calls because buildParams, called last, reads it.
        this.uid = uid;

        setBduss(token);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("true_name_verify");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(type);
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "QueryCertificationRequest";
    }

    public void buildParams() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("uid", uid);
            jsonBody.put("version", "1");

            setParams(jsonBody.toString());
        } catch (JSONException jsonEx) {
            // On a JSON failure the error is only logged, and setParams is not called by this
            // method.
            LogUtil.lme(getRequestName(), "setArgs", jsonEx);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryCertificationRequest{");
        builder.append("uid=").append(uid);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
