/*
 * Renders a received text message. inflateView caches the avatar, name and content views and gives
 * the content its left-side selector background. bindData fills the text through bindText and then
 * resolves the sender name. A name is taken from the message first; otherwise it comes from the
 * contact list and is written back through MessageManager. The content view serves as both header
 * and background.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.ContactBase;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 文字消息收到item。
 */
public class TextListItem extends ChatItemBase {
    // 文字内容区域
    private TextView contentView;

    public TextListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_text_received;
        // Unlike the fixed codes of the other rows, the type is copied from the message's own view
        // type.
        this.type = chatInformation.getViewType();
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        contentView = (TextView) convertView.findViewById(R.id.chat_info_content);
        // The left-bubble selector is applied in code after inflation, so it overrides any
        // background set in the layout.
        contentView.setBackgroundResource(R.drawable.chat_item_left_selector);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public View getHeaderView() {
        return contentView;
    }

    @Override
    public View getBackgroundView() {
        return contentView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);
        bindText(chatInformation, contentView);

        // The name lookup has three outcomes: a non-empty stored name is used as is; otherwise the
        // contact found by oppositeUid supplies the name, which is also saved for this message and
        // chat id; with no contact the label is emptied.
        if (chatInformation.getDisplayName() != null && chatInformation.getDisplayName().length() > 0) {
            displayName.setText(chatInformation.getDisplayName());
        } else {
            ContactBase contact = ContactManager.getInstance().findContact(chatInformation.oppositeUid);
            if (contact != null) {
                displayName.setText(contact.getShowName());
                MessageManager.getInstance().updateSenderName(contact.getShowName(), chatInformation.getMsgId(), chatInformation.getChatId());
            } else {
                displayName.setText("");
            }
        }

        // Visibility is decided separately from the text, so the name is resolved even when it
        // stays hidden.
        if (chatInformation.shouldShowName()) {
            displayName.setVisibility(View.VISIBLE);
        } else {
            displayName.setVisibility(View.GONE);
        }

        // Runs after the text and visibility are final, so the icon applies to the label as it
        // will be shown.
        applyNameIcon(displayName);
    }

}
