/*
 * Renders a contact-card message inside a chat bubble. inflateView caches the avatar, the bubble,
 * the name label and the card's name, message and photo views. bindData fills them from the
 * message's card entity. The card sender's name is resolved in three ways: the current user's own
 * account, a group display name, or a plain contact display name. Before loading the card photo,
 * the photo key gets a default ".jpg" extension when it has none.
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
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.widget.ChatListView;

/**
 * 名片消息item。
 */
public class ContactCardListItem extends BubbleItemBase {
    // 名称
    private TextView nameView;
    // 信息
    private TextView messageView;
    // 头像
    private ImageView headView;

    public ContactCardListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_recommend_card;
        // Type code 64 identifies this card row.
        this.type = 64;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        convertView.setTag(this);
        bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chat_info_recommend_card);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        nameView = (TextView) convertView.findViewById(R.id.card_name);
        messageView = (TextView) convertView.findViewById(R.id.card_message);
        headView = (ImageView) convertView.findViewById(R.id.card_photo);
        return convertView;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);

        // The name label is filled only when the message asks for it, and is hidden otherwise.
        if (chatInformation.shouldShowName()) {
            updateDisplayName(chatInformation);
        } else {
            displayName.setVisibility(View.GONE);
        }

        LuckyMoneyEntity cardEntity = chatInformation.getCardEntity();
        // Without a card entity, binding stops after the avatar and name; the card's name, message
        // and photo views are not touched.
        if (cardEntity == null) {
            return;
        }
        //将消息中的\t字符替换为空格
        String content = cardEntity.message.replace('\t', ' ');
        messageView.setText(content);

        // A card sent by the current user uses the live account's display name when an account is
        // loaded, and falls back to the name stored in the card.
        if (cardEntity.senderUid == AccountManager.getInstance().getCurrentUid()) {
            UserAccount account = AccountManager.getInstance().getCurrentUser();
            if (account != null) {
                nameView.setText(account.getDisplayName());
            } else {
                nameView.setText(cardEntity.senderName);
            }
        } else {
            // Group chats with a positive group id show the sender's group-specific name; every
            // other case uses the general contact name lookup.
            long groupId = chatInformation.getGroupId();
            if (chatInformation.isGroupChat() && groupId > 0) {
                ContactDataLogic.getInstance().showGroupDisplayName(cardEntity.senderUid,
                        groupId, cardEntity.senderName, nameView);
            } else {
                ContactDataLogic.getInstance().showDisplayName(cardEntity.senderUid, cardEntity.senderName, nameView);
            }
        }

        // The split counts dot-separated parts: "ab12" yields 1 part and becomes "ab12.jpg", while
        // "ab12.png" yields 2 parts and stays as it is. The entity field itself is rewritten, so a
        // later bind of the same entity finds the extension already present.
        if (!TextUtils.isEmpty(cardEntity.senderHeaderMd5)) {
            String[] strArr = cardEntity.senderHeaderMd5.split("\\.");
            if (strArr.length == 1) {
                cardEntity.senderHeaderMd5 = cardEntity.senderHeaderMd5 + ".jpg";
            }
        }
        //load head
        ImageLoader2.getInstance().loadHeadIcon(cardEntity.senderHeaderMd5, R.drawable.default_headicon_online, headView, cardEntity.senderUid, true, "chat_head");

    }
}
