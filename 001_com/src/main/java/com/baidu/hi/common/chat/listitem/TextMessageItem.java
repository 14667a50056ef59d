/*
 * Shows the message text of a LuckyMoneyEntity in a bubble: inflateView assigns the inherited
 * bubbleLayout and the text view, and bind resets the views and fills the text.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.widget.ChatListView;

public class TextMessageItem extends ChatItemBubble {

    private TextView messageView;

    public TextMessageItem(Context context, int dataIndex, ChatListView listView) {
        super(context, dataIndex, listView);
        layoutResId = 2131362005;
        type = 50;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        view.setTag(this);
        this.bubbleLayout = (LinearLayout) view.findViewById(2131231774);
        this.messageView = (TextView) view.findViewById(2131233282);
        return view;
    }

    @Override
    public void bind() {
        super.resetViews();
        LuckyMoneyEntity luckyMoney = chatInformation.getLuckyMoney();
        if (luckyMoney == null) {
            // Clears the text without a lucky-money payload, so a recycled view does not keep its
            // previous text.
            messageView.setText("");
            return;
        }
        // Tab characters are replaced with spaces before display, e.g. "a\tb" shows as "a b".
        String message = luckyMoney.message.replace('\t', ' ');
        messageView.setText(message);
    }
}
