/*
 * Shows a read-receipt notice for a message, with the text taken from ReceiptLogic. When the
 * current user sent the message, the trailing receipt_msg wording becomes a colored clickable link
 * that opens the receipt record and detail. For others the text is shown plain.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.logic.ReceiptLogic;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.ui.ColorClickableSpan;
import com.baidu.hi.widget.ChatListView;

/**
 *
 * 回执消息
 *
 */
public class ReadReceiptItem extends ChatListItem {

    private TextView contentView;

    public ReadReceiptItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361996;
        type = 53;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        this.contentView = (TextView) view.findViewById(2131231735);
        view.setTag(this);
        return view;
    }

    @Override
    public void bind() {
        MsgReceiptReadNotify msgReceiptReadNotify = chatInformation.getReceiptReadNotify();
        // A message with no receipt notify leaves the view as it is.
        if (msgReceiptReadNotify == null) {
            return;
        }
        String content = ReceiptLogic.getInstance().getReceiptText(msgReceiptReadNotify);
        // 自己发的消息
        if (msgReceiptReadNotify.isTheSender()) {
            int length = content.length();
            String msgString =  context.getString(R.string.receipt_msg);
            // The span covers the last msgString.length() characters, so content is expected to
            // end with receipt_msg; e.g. a 20-character content and a 4-character msgString give
            // the span 16 to 20.
            int start = length - msgString.length();
            int end = length;
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ColorClickableSpan(context.getResources().getColor(com.baidu.hi.push.R.color.c_1),
                    spannableString, start, end, contentView, new ReceiptClickListener() {
                @Override
                public void onClick() {
                    // A click first shows the receipt record and then the detail for the same
                    // message.
                    ReceiptLogic.getInstance().showReceiptRecord(chatInformation);
                    ReceiptLogic.getInstance().showReceiptDetail(chatInformation);
                }
            }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
            // 别人发的消息
        } else {
            contentView.setText(content);
        }
        // 可点击
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is set in both branches so spans receive clicks; text size is 12 dip
        // plus the font scale.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 + getFontScale());
    }
}
