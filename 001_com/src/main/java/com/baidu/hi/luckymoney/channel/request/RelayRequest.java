/*
 * Builds a POST request that forwards an existing lucky money from a source to a target. The
 * constructor records the account, money id, user type, relay parameters and a client relay id. It
 * also gathers device risk values from the context through LuckyMoneyRiskParams.fromContext. After
 * the base request is set up, buildParams flattens all of these into one JSON body: identity,
 * device, source and target fields plus a fixed version string.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRelayParams;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRiskParams;
import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayRequest extends BaseRequest {

    /**
     * 红包 id
     */
    private final String moneyId;
    /**
     * 账号
     */
    private final String accountId;
    /**
     * 用户类型
     */
    private final LM_USER_TYPE userType;
    /**
     * 风控参数
     */
    private final LuckyMoneyRiskParams riskParams;
    /**
     * 转发参数
     */
    private final LuckyMoneyRelayParams relayParams;
    /**
     * 客户端转发 id
     */
    private final long clientRelayId;

    public RelayRequest(String accountId, String moneyId, LM_USER_TYPE userType,
            LuckyMoneyRelayParams relayParams, long clientRelayId,
            LmChannelType type, String token, Context context) {
        this.accountId = accountId;
        this.moneyId = moneyId;
        this.userType = userType;
        // Risk values are read here and serialized at once by buildParams. The body therefore
        // reflects the device state at construction, not at sending time.
        this.riskParams = LuckyMoneyRiskParams.fromContext(context);
        this.relayParams = relayParams;
        this.clientRelayId = clientRelayId;

        setBduss(token);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("relay");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(type);
        // This call must remain after every field assignment, because buildParams reads each of
        // them.
        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyRelayRequest";
    }

    public void buildParams() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", accountId);
            jsonBody.put("money_id", moneyId);
            // userType, riskParams, relayParams and the relay's from and target types must all be
            // non-null. A null here throws NullPointerException, which the JSONException handler
            // below does not catch.
            jsonBody.put("user_type", userType.getCode());
            jsonBody.put("user_agent", riskParams.getUserAgent());
            jsonBody.put("cuid", riskParams.getCuid());
            jsonBody.put("imei", riskParams.getImei());
            jsonBody.put("imsi", riskParams.getImsi());
            jsonBody.put("sim_serial_num", riskParams.getSimSerialNum());
            jsonBody.put("version", "2");
            // Source and target types are sent as their codes, and their ids are sent as given.
            jsonBody.put("from_type", relayParams.getFromType().getCode());
            jsonBody.put("from_id", relayParams.getFromId());
            jsonBody.put("target_type", relayParams.getTargetType().getCode());
            jsonBody.put("target_id", relayParams.getTargetId());
            jsonBody.put("client_relay_id", clientRelayId);

            setParams(jsonBody.toString());
        } catch (JSONException jsonEx) {
            // A JSON error is only logged, and this method then sets no params.
            LogUtil.lme(getRequestName(), "setArgs", jsonEx);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyRelayRequest{");
        builder.append("accountID='").append(accountId).append('\'');
        builder.append(", moneyID='").append(moneyId).append('\'');
        builder.append(", userType=").append(userType);
        builder.append(", riskParams=").append(riskParams);
        builder.append(", relayParams=").append(relayParams);
        builder.append(", clientRelayId=").append(clientRelayId);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
