/*
 * Span that colours a phrase inside a lucky money notice and routes its click to the chat
 * callbacks. Each instance carries either a channel model, from a like-finish notice, or a channel
 * message, from a claimed notice. onClick picks the callback by whichever one is set.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.listitem.ChatItemCallbacks;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;

/**
 * 红包系统消息中可点击的"红包"字样：以给定颜色显示、不加下划线，点击时交给聊天界面打开该红包。
 * 点击时不显示 TextView 默认的高亮底色。
 */
public class LuckyMoneyClickableSpan extends ClickableSpan {

    private final int color;
    /**
     * Exactly one of model and message is non-null, depending on which public constructor built
     * the span.
     */
    private final LuckyMoneyChannelModel model;
    private final LuckyMoneyChannelMessage message;
    private final ChatItemCallbacks callbacks;

    /**
     * 点赞红包领完的通知.
     */
    public LuckyMoneyClickableSpan(Context context, int color, Spannable spannable, int start, int end,
                                   TextView textView, LuckyMoneyChannelModel model,
                                   ChatItemCallbacks callbacks) {
        this(color, textView, model, null, callbacks);
    }

    /**
     * 红包被领取的系统消息.
     */
    public LuckyMoneyClickableSpan(Context context, int color, Spannable spannable, int start, int end,
                                   TextView textView, LuckyMoneyChannelMessage message,
                                   ChatItemCallbacks callbacks) {
        this(color, textView, null, message, callbacks);
    }

    private LuckyMoneyClickableSpan(int color, TextView textView, LuckyMoneyChannelModel model,
                                    LuckyMoneyChannelMessage message, ChatItemCallbacks callbacks) {
        this.color = color;
        this.model = model;
        this.message = message;
        this.callbacks = callbacks;
        // Sets the highlight on the TextView itself, so it applies to every span shown in that
        // view.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With null callbacks the span shows its colour but ignores clicks.
        if (callbacks == null) {
            return;
        }
        if (model != null) {
            callbacks.onLuckyMoneyOpened(model);
        } else if (message != null) {
            // Compares the message's sender with the signed-in account, telling the callback
            // whether the current user sent the packet.
            boolean isMine = message.getSenderUid() == AccountManager.getInstance().getCurrentUid();
            callbacks.onLuckyMoneyChanged(message, isMine);
        }
    }
}
