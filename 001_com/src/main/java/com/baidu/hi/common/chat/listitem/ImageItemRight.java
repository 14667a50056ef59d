/*
 * Shows a picture message together with its send status: bind resets the views, loads the picture
 * into iconView, then binds the status.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.widget.ChatListView;

/**
 * Item for chat image.
 *
 */
public class ImageItemRight extends ChatItemCommon {
    private ImageView iconView;

    public ImageItemRight(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131362011;
        type = 30;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(2131231768);
        statusView = view.findViewById(2131231775);
        statusIcon = (ImageView) view.findViewById(2131231794);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return null;
    }

    @Override
    public View getLeftAnchor() {
        return iconView;
    }

    @Override
    public View getRightAnchor() {
        return iconView;
    }

    @Override
    public View getStatusAnchor() {
        return statusView;
    }

    @Override
    public void bind() {
        resetViews();
        // The picture is bound with false where ImageItem passes true; the image view is both left
        // and right anchor, and statusView is the status anchor.
        bindPicture(chatInformation, iconView, false);
        bindStatus(chatInformation);
    }
}
