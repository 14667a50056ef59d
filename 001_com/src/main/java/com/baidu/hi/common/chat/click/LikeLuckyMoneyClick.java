/*
 * Passes a tap on a lucky money message to the input method helper as a selected message, after
 * logging the entity.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.utils.LogUtil;

class LikeLuckyMoneyClick extends ChatClickListener {


    LikeLuckyMoneyClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        LogUtil.i("RightLikeLuckyMoneyOnClick", "chatItemData.getLikeLuckyMoneyEntity->" + chatInformation.getLuckyMoneyEntity());
        LuckyMoneyEntity luckyMoneyEntity = chatInformation.getLuckyMoneyEntity();
        // The tap does nothing when the message has no lucky money entity or the list item has no
        // input method helper.
        if (null != luckyMoneyEntity && null != listItem.getInputMethodHelper()) {
            listItem.getInputMethodHelper().onMessageSelected(luckyMoneyEntity, chatInformation);
        }
    }
}
