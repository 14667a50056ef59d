/*
 * Shows a text bubble for a receipt message. inflateView looks up the bubble, send-status and
 * translation views. bindData loads the avatar, renders the text through ChatTextRenderer, sets
 * send status and then shows any translation.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.widget.ChatListView;

/**
 * 消息回执
 */
public class ReceiptListItem extends TranslatableTextBubbleItem{
    private LinearLayout contentLayout;
    
    private final EmojiManager emojiManager;

    {
        // This runs after the superclass constructor returns, so type is chosen from
        // chatInformation as it stands at that point: 36 for group messages and 2 otherwise.
        layoutResId = R.layout.im_chatting_receipt_msg;
        type = chatInformation.isGroupMsg() ? 36
                : 2;
        emojiManager = EmojiManager.getInstance();
        translationHolder = new ChatTextRenderer(context, this);
    }

	public ReceiptListItem(final Context context, final int position, final ChatListView listView) {
		super(context, position, listView);
	}

	@Override
    public View inflateView(final View convertView) {
        // Always inflates a new view and ignores convertView; the tag maps the view back to this
        // item.
        View view = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
        this.textView = (TextView) view.findViewById(R.id.content_text);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.chat_content_layout);
        this.sendStatusView = view.findViewById(R.id.chatListItemsendindicator);
        this.sendingIcon = (ImageView) view.findViewById(R.id.cheat_list_item_sending_icon);
        this.translationContainer = (LinearLayout) view.findViewById(R.id.ll_translation_container);
        this.divider = view.findViewById(R.id.divider);
        this.translatedTextView = (TextView) view.findViewById(R.id.tv_translation);
        this.translationStatusView = (TextView) view.findViewById(R.id.tv_translation_recover);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData() {
        super.loadHeadIcon();
        // Text is rendered before send status and translation, the same order ReadReceiptListItem
        // uses.
        translationHolder.render(chatInformation, this);
        super.setSendStatus(chatInformation);
        showTranslation();
    }

    /** The bubble that holds the message text and its quote and reply blocks. */
    public LinearLayout getMessageLayout() {
        return contentLayout;
    }

    /**
     * Exposes the content_text view looked up in inflateView.
     */
    public TextView getContentText() {
        return textView;
    }
}
