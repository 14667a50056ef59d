/*
 * Handles a click on a lucky-money notification message. The message body is parsed into a
 * LuckyMoneyNotify, and its chat type, chat id and money id are passed to the item's input-method
 * helper.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.luckymoney.LuckyMoneyNotify;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LuckyMoneyNotifyClick extends ChatClickListener {
    LuckyMoneyNotifyClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(
                "PublicLuckyMoneyOnClick",
                "NotifyLuckMoney::Click LuckMoney Msg. ");

        // A JSON error leaves dataJson null, and that null is still handed to fromJson.
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(chatInformation.getMsgBody());
        } catch (JSONException ex) {
            LogUtil.d(
                    "PublicLuckyMoneyOnClick",
                    "NotifyLuckMoney::Click lucky money msg has json exception. ");
            ex.printStackTrace();
        }

        LuckyMoneyNotify msg = LuckyMoneyNotify.fromJson(dataJson);
        if (msg != null) {
            // Without a helper the click only writes the log line below.
            if (listItem.getInputMethodHelper() != null) {
                listItem.getInputMethodHelper().onSessionUpdate(msg.getChatType(),msg.getChatId(),msg.getMoneyId());
            }
            LogUtil.d(
                    "PublicLuckyMoneyOnClick",
                    "NotifyLuckMoney::Open lucky money detail info");
        }
    }
}
