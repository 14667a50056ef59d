/*
 * Turns a chat message's JSON body into a red packet holding its id and message. fromBody is the
 * only way to build one, since the constructor is private, and toString prints both fields for
 * logs.
 */
package com.baidu.hi.luckymoney.channel;

import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消息体：聊天消息里的红包，消息体是 JSON。
 */
public class RedPacket {

    private static final String TAG = "RedPacket";

    /**
     * 红包id
     */
    private String moneyId;
    /**
     * 红包描述
     */
    private String message;

    private RedPacket() {
    }

    /**
     * A body that is not a JSON object gives null.
     */
    public static RedPacket fromBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            RedPacket redPacket = new RedPacket();
            // optString gives an empty string, not null, when a key is absent, so a body such as
            // {} still yields a packet.
            redPacket.moneyId = json.optString("id");
            redPacket.message = json.optString("message");
            return redPacket;
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(TAG, "fromBody", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "RedPacket{moneyId='" + moneyId + "', message='" + message + "'}";
    }
}
