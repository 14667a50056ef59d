/*
 * Shows a picture message with the sender's avatar and name and the message time; unlike
 * ImageItemRight it extends ChatItemBase, binds no send status and calls no resetViews.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.widget.ChatListView;

/**
 * Item for chat image.
 *
 */
public class ImageItem extends ChatItemBase {
    private ImageView iconView;

    public ImageItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361981;
        // The type is chosen from the message, 32 when it is mine and 31 otherwise, so
        // chatInformation must already be set by the super constructor.
        type = chatInformation.isMine() ? 32 : 31;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(2131231708);
        avatarView = (ImageView) view.findViewById(2131231721);
        displayName = (TextView) view.findViewById(2131231723);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return null;
    }

    /**
     * The same image view serves as both left and right anchor.
     */
    @Override
    public View getLeftAnchor() {
        return iconView;
    }

    @Override
    public View getRightAnchor() {
        return iconView;
    }

    @Override
    public void bind() {
        bindSender(chatInformation);
        bindTime(chatInformation);
        bindPicture(chatInformation, iconView, true);
    }
}
