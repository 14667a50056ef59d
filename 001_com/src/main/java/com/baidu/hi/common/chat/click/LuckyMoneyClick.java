/*
 * Handles a tap on a lucky money message by passing its entity to the list item's input method
 * helper, and picks the call by chat type.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;

class LuckyMoneyClick extends ChatClickListener {

    public LuckyMoneyClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        LogUtil.i("RightLuckyMoneyOnClick", "chatItemData.getLuckyMoney->" + chatInformation.getLuckyMoneyEntity());
        LuckyMoneyEntity luckyMoneyEntity = chatInformation.getLuckyMoneyEntity();
        // Both the entity and the helper must be present; otherwise the tap is ignored.
        if (null != luckyMoneyEntity && null != listItem.getInputMethodHelper()) {
            // Chat type 1 toggles the entity and records the click through AppStateUtil. Any other
            // chat type selects the entity instead, with no click recorded.
            if (listItem.getInputMethodHelper().getChatType() != 1) {
                listItem.getInputMethodHelper().onMessageSelected(luckyMoneyEntity, chatInformation);
            } else {
                listItem.getInputMethodHelper().onMessageToggled(luckyMoneyEntity, true);
                AppStateUtil.onLuckyMoneyClick();
            }
        }
    }
}
