/*
 * Provides a ClickableSpan whose drawing and click handling come from the color and listener given
 * at construction. The constructor also changes the TextView it is passed, which affects every
 * span shown in that view.
 */
package com.baidu.hi.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.common.chat.listitem.ReceiptClickListener;

/**
 * 文字中可点击的一段：以给定颜色显示、不加下划线，点击时交给 listener。
 * 点击时不显示 TextView 默认的高亮底色。
 */
public class ColorClickableSpan extends ClickableSpan {

    private final int color;
    private final ReceiptClickListener listener;

    /**
     * @param spannable 含这一段的文字
     * @param start     这一段在文字中的起点
     * @param end       这一段在文字中的终点（不含）
     * @param textView  显示这段文字的视图
     */
    public ColorClickableSpan(int color, Spannable spannable, int start, int end, TextView textView,
                              ReceiptClickListener listener) {
        this.color = color;
        this.listener = listener;
        // This is a property of the whole TextView, so it applies to every clickable span
        // displayed there.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With a null listener the span is still colored but does nothing on click.
        if (listener != null) {
            listener.onClick();
        }
    }
}
