/*
 * Shows a text message with its send status: the content view gets its background drawable once
 * when inflated, and bind resets the views, binds the text into it, then the status.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 *
 * Item for chat text.
 *
 */
public class TextItem extends ChatItemCommon {

    private TextView contentView;

    public TextItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361998;
        // The item type copies the message's subtype, so chatInformation must be set by the super
        // constructor.
        type = chatInformation.getMsgSubType();
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        this.contentView = (TextView) view.findViewById(2131231781);
        this.contentView.setBackgroundResource(R.drawable.chat_item_right_selector);
        statusView = view.findViewById(2131231775);
        statusIcon = (ImageView) view.findViewById(2131231794);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return contentView;
    }

    @Override
    public View getLeftAnchor() {
        return contentView;
    }

    @Override
    public View getRightAnchor() {
        return null;
    }

    /**
     * statusView is looked up when inflating, yet no status anchor is returned; the content view
     * is both bubble and left anchor.
     */
    @Override
    public View getStatusAnchor() {
        return null;
    }

    @Override
    public void bind() {
        super.resetViews();
        bindText(chatInformation, contentView);
        bindStatus(chatInformation);
    }
}
