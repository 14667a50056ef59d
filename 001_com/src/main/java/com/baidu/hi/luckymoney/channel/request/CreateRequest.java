/*
 * Builds the POST request that creates a lucky money packet. The constructor stores every packet
 * field, applies the shared request settings with the "create" path, and ends by calling
 * buildParams. That call serializes the fields into the JSON body held by BaseRequest. Which text
 * field is sent depends on the packet type: a message for normal and random packets, a like token
 * for like packets.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LM_SOURCE_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequest extends BaseRequest {
    private final String baiduId;
    private final LM_CHAT_TYPE chatType;
    private final long chatId;
    private final LM_PACKET_TYPE packetType;
    private final int totalCount;
    private final int totalAmount;
    private final String msg;
    private final LM_SOURCE_TYPE sourceType;
    private final long timestamp;
    private final LM_USER_TYPE userType;
    private final String likeToken;
    private final String senderHeader;

    /**
     * Fields are assigned before buildParams runs because buildParams reads them. Reordering would
     * serialize unset values.
     */
    public CreateRequest(final String baiduId, final LM_CHAT_TYPE chatType, final long chatId, final LM_PACKET_TYPE
            packetType, final int totalCount,
            final int totalAmount, final String msg, final LM_SOURCE_TYPE sourceType,
            final long timestamp,
            final LM_USER_TYPE userType, final String likeToken, final String senderHeader, final LmChannelType
            channelType,
            final String bduss, final Context context) {
        this.baiduId = baiduId;
        this.chatType = chatType;
        this.chatId = chatId;
        this.packetType = packetType;
        this.totalCount = totalCount;
        this.totalAmount = totalAmount;
        this.msg = msg;
        this.sourceType = sourceType;
        this.timestamp = timestamp;
        this.userType = userType;
        this.likeToken = likeToken;
        this.senderHeader = senderHeader;

        setBduss(bduss);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setRelativeUrl("create");
        setMethod(LM_REQUEST_METHOD.POST);
        setChannelType(channelType);

        buildParams();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyCreateRequest";
    }

    /**
     * Overwrites the stored params each time it runs. On a JSONException it only logs, so the
     * params from any earlier call, or null, remain.
     */
    public void buildParams() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("name", baiduId);
            // The enum fields are sent as their getCode values rather than their names.
            payload.put("to_type", chatType.getCode());
            payload.put("to_id", chatId);
            payload.put("packet_type", packetType.getCode());
            payload.put("total_count", totalCount);
            payload.put("total_money", totalAmount);
            payload.put("source_type", sourceType.getCode());
            // The caller's timestamp doubles as the client-side create id.
            payload.put("client_create_id", timestamp);
            payload.put("user_type", userType.getCode());
            // Any other packet type sends neither msg nor like_token. Android's JSONObject drops a
            // key whose value is null, so a null msg or token is left out.
            if (packetType == LM_PACKET_TYPE.NORMAL || packetType == LM_PACKET_TYPE.RANDOM) {
                payload.put("msg", msg);
            } else if (packetType == LM_PACKET_TYPE.LIKE) {
                payload.put("like_token", likeToken);
            }
            // The header is sent for every packet type.
            payload.put("header", senderHeader);
            setParams(payload.toString());
        } catch (JSONException e) {
            LogUtil.lme(getRequestName(), "setArgs", e);
        }
    }

    @Override
    public String toString() {
        return "LuckyMoneyCreateRequest{" +
                "baiduID='" + baiduId + '\'' +
                ", chatType=" + chatType +
                ", chatID=" + chatId +
                ", packetType=" + packetType +
                ", totalCount=" + totalCount +
                ", totalAmount=" + totalAmount +
                ", msg='" + msg + '\'' +
                ", sourceType=" + sourceType +
                ", timestamp=" + timestamp +
                ", userType=" + userType +
                ", likeToken='" + likeToken + '\'' +
                ", senderHeader='" + senderHeader + '\'' +
                "} " + super.toString();
    }
}
