/*
 * A long-press listener that does nothing: onLongClick always returns false, so the press is never
 * consumed.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;

/**
 * 空的长按监听类
 */
class EmptyLongClick extends BaseLongClick {
    EmptyLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
