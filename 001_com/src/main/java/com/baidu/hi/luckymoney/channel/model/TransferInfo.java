/*
 * Turns a chat message's JSON transfer body into an object holding the transfer id, the amount in
 * fen and the message. Instances come only from fromBody, and toString prints all three for logs.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账消息体：聊天消息里的一笔转账，消息体是 JSON。
 */
public class TransferInfo {

    private static final String TAG = "TransferInfo";

    /**
     * 转账单号
     */
    private String transferId;
    /**
     * 金额，单位分
     */
    private long amount;
    /**
     * 转账说明
     */
    private String message;

    private TransferInfo() {
    }

    /**
     * A body that is not a JSON object gives null.
     */
    public static TransferInfo fromBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            TransferInfo info = new TransferInfo();
            // An absent id or message becomes an empty string, not null.
            info.transferId = json.optString("id");
            // optLong gives 0 when amount is absent or can't be read as a number, so a missing
            // amount reads as a zero transfer.
            info.amount = json.optLong("amount");
            info.message = json.optString("message");
            return info;
        } catch (JSONException e) {
            LogUtil.e(TAG, "fromBody", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "TransferInfo{transferId='" + transferId + "', amount=" + amount + ", message='" + message + "'}";
    }
}
