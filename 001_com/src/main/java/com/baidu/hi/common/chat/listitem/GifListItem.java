/*
 * Renders a GIF message in the chat list. The animation is read from the app's assets at the
 * message's file path and wrapped in a GifDrawable. inflateView caches the image, avatar and name
 * views. bindData refreshes the avatar and name, then decodes the GIF into the image view.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif消息item。
 */
public class GifListItem extends ChatItemBase {
    // gif显示控件
    private ImageView gifView;

    public GifListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_gif;
        // Type code 20 is used when the message shows the sender name, and 19 when it does not.
        this.type = chatInformation.shouldShowName() ? 20 : 19;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        gifView = (ImageView) convertView.findViewById(R.id.chat_info_image_sent);
        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        displayName = (TextView) convertView.findViewById(R.id.display_name);

        convertView.setTag(this);
        return convertView;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return gifView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);
        super.updateDisplayName(chatInformation);

        GifDrawable gifFromAssets = null;
        try {
            // getFilePath is treated as a path inside the APK assets, not a file on storage.
            gifFromAssets = new GifDrawable(context.getAssets().open(chatInformation.getFilePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening or decoding failed, the drawable is still null, so the view is cleared rather
        // than left showing a previous GIF.
        gifView.setImageDrawable(gifFromAssets);
    }
}
