/*
 * Shows the system line that replaces a recalled message. inflateView caches the text view, and
 * bindData builds the line from a display name plus a recall text. For one's own messages, both
 * parts come from self-specific string resources.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.widget.ChatListView;

/**
 * 撤回消息
 */
public class RecallMessageItem2 extends ChatListItem {

    private TextView contentText;

    public RecallMessageItem2(Context context, int resId, ChatListView chatListView) {
        super(context, resId, chatListView);
        this.layoutResId = 2131361965;
        this.type = 43;
    }

    @Override
    public View inflateView(View convertView) {
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        contentText = (TextView) contentView.findViewById(R.id.chat_content);
        contentView.setTag(this);
        return contentView;
    }


    @Override
    public void bindData() {
        String displayName;
        // The name comes from the contact's show name when the opposite uid is known, otherwise
        // from the name stored on the message. It falls back to an empty string if both are empty.
        Contact contact = ContactManager.getInstance().getContact(chatInformation.oppositeUid);
        if (contact != null) {
            displayName = contact.getShowName();
        } else {
            displayName = chatInformation.getDisplayName();
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = "";
        }
        String recallText;

        // Own messages replace the looked-up name with the "you" prefix and use recall_msg_body.
        // Others' messages use recall_msg_body_other after their name.
        if (chatInformation.isSelf()) {
            displayName = context.getResources().getString(R.string.display_name_prefix_you);
            recallText = context.getResources().getString(R.string.recall_msg_body);
        } else {
            recallText = context.getResources().getString(R.string.recall_msg_body_other);
        }

        String result = displayName + recallText;
        contentText.setText(result);
        // A fixed 12 dip base plus the font scale.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f + getFontScale());

    }


}
