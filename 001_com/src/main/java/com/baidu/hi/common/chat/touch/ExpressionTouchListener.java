/*
 * Opens ExpressionPreview for an emoticon message when a tap ends, passing the message and the raw
 * touch point.
 */
package com.baidu.hi.common.chat.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.activities.ExpressionPreview;
import com.baidu.hi.common.chat.listitem.ChatItem;

/**
 * 表情消息的点击事件
 */
class ExpressionTouchListener extends BaseTouchListener {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data    聊天列表数据实体
     */
    public ExpressionTouchListener(final Context context, final ChatItem data) {
        super(context, data);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A pressed item has its flag cleared, and the release is passed on unhandled with no
            // preview.
            if (listItem.isPressed()) {
                listItem.setPressed(false);
                return false;
            }
            Intent intent = new Intent(context, ExpressionPreview.class);
            intent.putExtra("KEY_CHAT_INFORMATION_OBJECT", chatInformation);
            // These are the raw screen coordinates of the release; FROMX and FROMY are always 0.
            intent.putExtra("OFFSETX", event.getRawX());
            intent.putExtra("OFFSETY", event.getRawY());
            intent.putExtra("FROMX", 0.0f);
            intent.putExtra("FROMY", 0.0f);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
            return true;
        }
        // Other actions, including ACTION_DOWN, are not consumed, so the view's own touch handling
        // still sees them.
        return false;
    }
}
