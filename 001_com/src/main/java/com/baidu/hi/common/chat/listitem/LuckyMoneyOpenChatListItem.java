/*
 * Renders the system line shown when a lucky money is opened or liked again. bindData chooses a
 * sentence layout from the stored language tag ("zh" versus anything else), whether the message is
 * a like, and whether the current user is the sender or the opener. It fills placeholders from the
 * two texts LuckyMoneyLogic returns. Each branch records start and end around the lucky-money
 * word, so that word alone becomes a red clickable span. inflateView must run before bindData.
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
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.LuckyMoneyClickableSpan;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.widget.ChatListView;

/**
 * lucky money open window
 */

public class LuckyMoneyOpenChatListItem extends ChatListItem {
    private TextView textView;

    public LuckyMoneyOpenChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.common_chat_luckymoney_notify_single_line_layout;
        type = 48;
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
        LuckyMoneyChannelMessage message = chatInformation.getLuckyMoneyMessage();
        if (null == message) {
            return;
        }
        // Both flags compare against the current account uid, so one user can be sender and opener
        // at the same time.
        boolean isSender = AccountManager.getInstance().getCurrentUid() == message.getSenderUid();
        boolean isOpener = AccountManager.getInstance().getCurrentUid() == message.getOpenerUid();

        String language = PreferenceUtil.getLanguageTag();

        // Index 0 and index 1 of this array fill the templates below; which party each names is
        // decided by LuckyMoneyLogic.
        String[] strings = LuckyMoneyLogic.getInstance().getSystemMsgTexts(message);

        String luckyMoney = context.getString(R.string.lucky_money);
        String zh = "zh";
        int start, end;
        String msg = "";
        // Only the exact tag "zh" takes the Chinese layouts. Any other tag, including a regional
        // form such as "zh-CN", uses the else branch.
        if (zh.equals(language)) {
            if (message.isLike()) {
                msg = String.format(context.getString(R.string.like_someone_lucky_money_again), strings[1]);

                start = msg.length();
                msg = msg + luckyMoney;
                end = msg.length();

                String thumbsUp = context.getString(R.string.like_thumbs_up_1);
                msg += thumbsUp;
            } else {
                msg = String.format(context.getString(R.string.lucky_money_system_msg), strings[0], strings[1]);

                start = msg.length();
                msg = msg + luckyMoney;
                end = msg.length();
            }
        } else {
            if (message.isLike()) {
                String e_l = context.getString(R.string.like_someone_lucky_money_again_1);
                if (isSender) {
                    String e_2 = context.getString(R.string.lucky_money_system_msg_yourself);
                    msg = msg + e_l + e_2;
                } else {
                    String e_3 = context.getString(R.string.like_someone_lucky_money_again_2);
                    msg = msg + e_l + String.format(e_3, strings[1]);
                }
                start = msg.length();
                msg = msg + luckyMoney;
                end = msg.length();

            } else if (isOpener) {
                // In the opener layout the lucky-money word comes right after the prefix, so start
                // is the prefix length and the formatted suffix lands after end.
                String s_1 = context.getString(R.string.lucky_money_system_msg_you_are_opener_pre);
                start = s_1.length();
                msg = s_1 + luckyMoney;
                end = msg.length();
                String s_2 = context.getString(R.string.lucky_money_system_msg_you_are_opener_post);
                msg = msg + String.format(s_2, strings[1]);
            } else {
                msg = String.format(context.getString(R.string.lucky_money_system_msg_you_are_sender), strings[0]);
                start = msg.length();
                msg = msg + luckyMoney;
                end = msg.length();
            }
        }

        //检查是否kun剩红包
        if (message.getRemainCount() == 0 && isSender && !message.isLike()) {
            // The "last" suffix is appended only when none remain, the current user is the sender,
            // the message is not a like and it is marked received. It goes after end, so the span
            // is unchanged.
            if (chatInformation.isReceived()) {
                msg += context.getString(R.string.lucky_money_system_msg_last);
            }

        }

        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new LuckyMoneyClickableSpan(context, Color.RED, ss,
                start, end, textView,
                message, getInputMethodHelper()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f + getFontScale());
    }
}
