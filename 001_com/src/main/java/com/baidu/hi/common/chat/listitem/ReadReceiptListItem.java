/*
 * Shows a sent text bubble with a read-receipt line under it. inflateView looks up the bubble,
 * send-status, translation and receipt views. bindData renders the text through the shared
 * ChatTextRenderer, sets send status, then builds the receipt line from the message's unreadCount.
 * Tapping that line asks MessageLogic for receipt details from both the server and local storage.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.email.R;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.widget.ChatListView;

public class ReadReceiptListItem extends TranslatableTextBubbleItem {
    private LinearLayout contentLayout;

    private final EmojiManager emojiManager;
    private TextView readStatusText;
    private TextView readHintText;

    {
        // The instance initializer runs after the superclass constructor returns and before the
        // constructor body, so these values are in place by the time the item is used, and the
        // renderer gets this item as its target.
        layoutResId = R.layout.im_chatting_read_receip;
        type = 55;
        emojiManager = EmojiManager.getInstance();
        translationHolder = new ChatTextRenderer(context, this);
    }

    public ReadReceiptListItem(final Context context, final int position, final ChatListView listView) {
        super(context, position, listView);
    }

    @Override
    public View inflateView(final View convertView) {
        // A fresh view is inflated on every call and convertView is not reused; the tag lets the
        // view be mapped back to this item.
        View view = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
        this.textView = (TextView) view.findViewById(R.id.content_text);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.chat_content_layout);
        this.sendStatusView = view.findViewById(R.id.chatListItemsendindicator);
        this.sendingIcon = (ImageView) view.findViewById(R.id.cheat_list_item_sending_icon);
        this.translationContainer = (LinearLayout) view.findViewById(R.id.ll_translation_container);
        this.readStatusText = (TextView) view.findViewById(R.id.tv_read_status_text);
        this.readHintText = (TextView) view.findViewById(R.id.tv_read_hint_text);
        this.divider = view.findViewById(R.id.divider);
        this.translatedTextView = (TextView) view.findViewById(R.id.tv_translation);
        this.translationStatusView = (TextView) view.findViewById(R.id.tv_translation_recover);
        view.setTag(this);
        return view;
    }

    @Override
    public void initListener() {
        super.initListener();
        this.readStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The query type is set on the message before both fetches, so both requests carry
                // it. The server lookup and the local lookup are issued back to back.
                chatInformation.receiptQueryType = 2L;
                MessageLogic.getInstance().getReceiptDetailFromServer(chatInformation);
                MessageLogic.getInstance().getReceiptDetailFromLocal(chatInformation);
            }
        });
    }

    @Override
    public void bindData() {
        super.loadHeadIcon();
        translationHolder.render(chatInformation, this);
        super.setSendStatus(chatInformation);
        int unreadNum = this.chatInformation.unreadCount;
        // The receipt text stays empty unless sentStatus is 1, so other states show a blank line.
        // Group messages show a count: an unreadCount of 3 is formatted into
        // receipt_msg_unread_num, and 0 shows receipt_all_readed. One-to-one chats only tell read
        // from unread.
        String readStatusStr = "";
        if (this.chatInformation.sentStatus == 1) {
            if (this.chatInformation.isGroupMsg()) {
                if (unreadNum == 0) {
                    readStatusStr = this.context.getResources().getString(R.string.receipt_all_readed);
                } else {
                    readStatusStr = String.format(this.context.getResources().getString(R.string.receipt_msg_unread_num), unreadNum);
                }
            } else {
                if (unreadNum == 0) {
                    readStatusStr = this.context.getResources().getString(R.string.receipt_msg_readed);
                } else {
                    readStatusStr = this.context.getResources().getString(R.string
                            .receipt_msg_unread);
                }
            }
        }
        this.readStatusText.setText(readStatusStr);
        // Both receipt lines scale with getFontScale; for example, a scale of 2 gives 14dp.
        this.readStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F + getFontScale());
        this.readHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F + getFontScale());
        showTranslation();
    }

    /** The bubble that holds the message text and its quote and reply blocks. */
    public LinearLayout getMessageLayout() {
        return contentLayout;
    }

    public TextView getContentText() {
        return textView;
    }
}
