/*
 * Shows a card with a sender's avatar, name and message, all read from the message's
 * LuckyMoneyEntity. bind resets the views and returns early when there is no entity. Otherwise it
 * writes the message with tabs turned into spaces, resolves the name by who sent it and in what
 * chat, then loads the head icon.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.logic.UserNameLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.HeadImageLoader;
import com.baidu.hi.widget.ChatListView;

public class ContactCardItem extends ChatItemBubble {

    private ImageView headIconView;

    private TextView nameView;

    private TextView messageView;

    public ContactCardItem(Context context, int dataIndex, ChatListView listView) {
        super(context, dataIndex, listView);
        layoutResId = 2131362004;
        type = 65;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        view.setTag(this);
        this.bubbleLayout = (LinearLayout) view.findViewById(2131231774);
        this.nameView = (TextView) view.findViewById(2131233174);
        this.messageView = (TextView) view.findViewById(2131233173);
        this.headIconView = (ImageView) view.findViewById(2131233172);
        return view;
    }

    @Override
    public void bind() {
        super.resetViews();
        LuckyMoneyEntity luckyMoney = chatInformation.getLuckyMoney();
        if (luckyMoney == null) {
            return;
        }
        String message = luckyMoney.message.replace('\t', ' ');
        messageView.setText(message);
        // When the sender is the logged-in account, the current user's display name is used,
        // falling back to the sender name carried in the entity if no current user is available.
        if (luckyMoney.senderUid == AccountManager.getInstance().getUid()) {
            UserAccount currentUser = AccountManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                nameView.setText(currentUser.getDisplayName());
            } else {
                nameView.setText(luckyMoney.senderName);
            }
        } else {
            long groupId = chatInformation.getGroupId();
            // For others, a group chat with a positive group id resolves the name in that group's
            // context; any other case uses the plain lookup, both with senderName as the fallback
            // text.
            if (chatInformation.isFromGroup() && groupId > 0) {
                UserNameLogic.getInstance().bindNameWithGroup(luckyMoney.senderUid, groupId, luckyMoney.senderName, nameView);
            } else {
                UserNameLogic.getInstance().bindName(luckyMoney.senderUid, luckyMoney.senderName, nameView);
            }
        }
        // An md5 with no dot gets ".jpg" appended, e.g. "a1b2" becomes "a1b2.jpg" while "a1b2.png"
        // is kept; the entity field is rewritten in place, so a later bind sees the dot and adds
        // nothing. Empty values pass through unchanged.
        if (!TextUtils.isEmpty(luckyMoney.senderHeaderMd5)) {
            luckyMoney.senderHeaderMd5 = luckyMoney.senderHeaderMd5.split("\\.").length == 1 ?
                    luckyMoney.senderHeaderMd5 + ".jpg" : luckyMoney.senderHeaderMd5;
        }
        HeadImageLoader.getInstance().displayHeadIcon(luckyMoney.senderHeaderMd5,
                R.drawable.default_headicon_online,
                headIconView, luckyMoney.senderUid, true,
                "chat_head");
    }
}
