/*
 * Shows a text chat message with an optional translation area below it. The constructor picks the
 * layout and a row type from whether the message is the user's own. inflateView looks up the
 * avatar, bubble, text and translation views. bindData then fills them in order: avatar, message
 * text through ChatTextRenderer, sender name, and last the translation block. The lookup must run
 * before bindData, since bindData writes to the views it found.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 带翻译区域的文本消息条目.
 */
public class ChatInfoItem extends TranslatableTextItem {
    private LinearLayout contentLayout;
    private final EmojiManager emojiManager;

    /**
     * 构造函数.
     *
     * @param context     context
     * @param type        type
     * @param chatListView chatListView
     */
    public ChatInfoItem(Context context, int type, ChatListView chatListView) {
        super(context, type, chatListView);
        layoutResId = R.layout.chat_item_info;
        // Reads chatInformation right after the super call, so the super constructor must already
        // have set it; own messages get row type 4, others 0.
        this.type = chatInformation.isSelf() ? 4 : 0;
        emojiManager = EmojiManager.getInstance();
        translationHolder = new ChatTextRenderer(context, this);
    }

    @Override
    public View inflateView(View convertView) {
        // The passed convertView is never reused; a fresh row is inflated on every call and tagged
        // with this item.
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.img_head);
        textView = (TextView) convertView.findViewById(R.id.tv_chat_text);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_layout);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        translationContainer = (LinearLayout) convertView.findViewById(R.id.cl_chat_translation_container);
        divider = convertView.findViewById(R.id.divider);
        translatedTextView = (TextView) convertView.findViewById(R.id.tv_chat_translated_text);
        translationStatusView = (TextView) convertView.findViewById(R.id.tv_chat_translation_status);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);
        translationHolder.render(chatInformation, this);
        updateDisplayName(chatInformation);
        showTranslation();
    }

    /** The bubble that holds the message text and its quote and reply blocks. */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public TextView getContentText() {
        return textView;
    }
}
