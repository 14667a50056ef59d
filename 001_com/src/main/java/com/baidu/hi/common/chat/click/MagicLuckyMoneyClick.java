/*
 * Handles a click on a magic lucky-money message. An account with login type 4 gets a short
 * not-supported toast and the click stops. Otherwise the message's LuckyMoneyEntity and the
 * message itself go to the item's input-method helper.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.LuckyMoneyEntity;

class MagicLuckyMoneyClick extends ChatClickListener {

    MagicLuckyMoneyClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        if(AccountManager.getInstance().getCurrentAccount().getLoginType() == 4){
            Toast.makeText(context, R.string.magic_luckmoney_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        LuckyMoneyEntity luckyMoneyEntity = chatInformation.getLuckyMoney();
        // Nothing happens when the message has no entity or the item has no helper.
        if(luckyMoneyEntity != null && listItem.getInputMethodHelper() != null){
            listItem.getInputMethodHelper().onMessageSelected(luckyMoneyEntity, chatInformation);
        }
    }
}
