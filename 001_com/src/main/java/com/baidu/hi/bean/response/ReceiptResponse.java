/*
 * Turns a stored read-receipt body back into a MsgReceiptReadNotify by reading each field from a
 * JSON object under the same key names. The class holds no state, and fromBody is its only entry
 * point.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.receipt.MsgReceiptReadNotify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back a read receipt that was stored as a message body in the JSON form of
 * MsgReceiptReadNotify.getJson().
 */
public final class ReceiptResponse {

    /**
     * Private, so the class is used only through the static fromBody.
     */
    private ReceiptResponse() {
    }

    /**
     * Missing keys give 0.
     *
     * @throws JSONException the body is not a JSON object
     */
    public static MsgReceiptReadNotify fromBody(String body) throws JSONException {
        // Only this line can throw. The opt getters below never throw, so a key whose value is not
        // a number also reads as 0.
        JSONObject json = new JSONObject(body);
        MsgReceiptReadNotify notify = new MsgReceiptReadNotify();
        notify.setSender(json.optLong("sender"));
        notify.setReader(json.optLong("reader"));
        notify.setChatId(json.optLong("chatId"));
        notify.setChatType(json.optInt("chatType"));
        notify.setMsgId2(json.optLong("msgId2"));
        notify.setsBaseMsgId(json.optLong("sBaseMsgId"));
        notify.setUnReadCount(json.optInt("unReadCount"));
        notify.setTime(json.optLong("time"));
        return notify;
    }
}
