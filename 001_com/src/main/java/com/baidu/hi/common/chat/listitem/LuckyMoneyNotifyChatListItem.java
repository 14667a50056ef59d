/*
 * Renders a one-line notice that a like-style lucky money has finished. bindData builds a sentence
 * from the sender's name, a fixed message and a closing part that depends on whether the current
 * user sent it. It then makes the fixed message a red clickable span tied to the channel model.
 * inflateView must run first so the text view exists.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.LuckyMoneyClickableSpan;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.widget.ChatListView;

import java.util.Locale;

/**
 * lucky money notify window
 */

public class LuckyMoneyNotifyChatListItem extends ChatListItem {
    private TextView textView;

    public LuckyMoneyNotifyChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.common_chat_luckymoney_notify_single_line_layout;
        type = 57;
    }

    @Override
    public View inflateView(View parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        textView = (TextView) view.findViewById(R.id.lucky_money_text);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData() {
        LuckyMoneyChannelModel model = chatInformation.getLuckyMoneyModel();
        if (null == model) {
            return;
        }
        String message = context.getString(R.string.lucky_money_type_like_1);
        String name = LuckyMoneyLogic.getInstance().getFinishDisplayName(model.getSenderLid(), model.getSenderUid());
        if (null != name) {
            // Names longer than five characters are cut to five plus an ellipsis, so "Alexander"
            // becomes "Alexa...".
            name = name.length() > 5 ? name.substring(0, 5) + "..." : name;
        }
        // The total is held in hundredths, so 1234 becomes "12.34", written with the default
        // locale's decimal separator.
        String money = String.format(Locale.getDefault(), "%.2f", model.getTotalMoney() / 100.0f);
        // For other senders the name is wrapped in a template before start is taken, so the span
        // offset also counts the template text.
        if (model.getSenderUid() != AccountManager.getInstance().getCurrentUid()) {
            String msg = context.getString(R.string.like_lucky_money_finish_notify_msg_1);
            name = String.format(msg, name);
        }
        if (null == name) {
            name = "";
        }
        // The span covers only the fixed message. With name "Al" and a six-character message,
        // start is 2 and end is 8, and the closing part added next falls outside it.
        int start = name.length();
        String notifyText = name + message;
        int end = notifyText.length();

        if (model.getSenderUid() == AccountManager.getInstance().getCurrentUid()) {
            String finishMsg = context.getString(R.string.like_lucky_money_finish_notify_msg_3);
            notifyText = notifyText + finishMsg;
        } else {
            String msg = context.getString(R.string.like_lucky_money_finish_notify_msg_2);
            notifyText = notifyText + String.format(msg, money);
        }


        SpannableString ss = new SpannableString(notifyText);
        ss.setSpan(new LuckyMoneyClickableSpan(context, Color.RED, ss,
                start, end, textView,
                model, getInputMethodHelper()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // LinkMovementMethod is needed for the clickable span to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f + getFontScale());
    }
}
