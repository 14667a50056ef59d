/*
 * Renders a plain text message that is carried in a card entity, using the lucky-money text
 * layout. inflateView caches the avatar, bubble, name label and message view. bindData sets the
 * avatar and the group name or hides the name, then shows the entity's message with tabs turned
 * into spaces.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 普通文本信息item
 */
public class SimpleTextListItem extends BubbleItemBase {
    // 文字内容区域
    private TextView messageView;

    public SimpleTextListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_text_lucky_money;
        // Type code 49 identifies this row.
        this.type = 49;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        convertView.setTag(this);
        bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chat_info_recommend_card);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        messageView = (TextView) convertView.findViewById(R.id.lucky_money_txt_message);
        return convertView;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);

        if (chatInformation.shouldShowName()) {
            // Uses the group-aware name update rather than updateDisplayName.
            updateGroupDisplayName(chatInformation);
        } else {
            displayName.setVisibility(View.GONE);
        }

        // The text is read from the card entity, not from the message body; a missing entity
        // leaves the message view unchanged.
        LuckyMoneyEntity simpleTextEntity = chatInformation.getCardEntity();
        if (simpleTextEntity == null) {
            return;
        }
        //将消息中的\t字符替换为空格
        String content = simpleTextEntity.message.replace('\t', ' ');
        messageView.setText(content);
    }
}
