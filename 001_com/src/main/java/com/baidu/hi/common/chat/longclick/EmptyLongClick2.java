/*
 * Consumes a long press on the item without showing any menu, so the press has no visible effect.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;

/**
 * 未知消息
 */
class EmptyLongClick2 extends BaseLongClick {

    EmptyLongClick2(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
