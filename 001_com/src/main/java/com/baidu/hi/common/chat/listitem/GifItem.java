/*
 * Shows a GIF chat message whose image path names a file in the app's assets, decoded with
 * GifDrawable, followed by the send status.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.widget.ChatListView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Item for chat gif.
 *
 */
public class GifItem extends ChatItemCommon {

    private ImageView gifView;

    public GifItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131362001;
        type = 18;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        gifView = (ImageView) view.findViewById(2131231768);
        statusView = view.findViewById(2131231775);
        statusIcon = (ImageView) view.findViewById(2131231794);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return null;
    }

    /**
     * The GIF view itself is the left anchor; no bubble, right or other anchor beyond status is
     * offered.
     */
    @Override
    public View getLeftAnchor() {
        return gifView;
    }

    @Override
    public View getRightAnchor() {
        return null;
    }

    @Override
    public View getStatusAnchor() {
        return statusView;
    }

    @Override
    public void bind() {
        super.resetViews();
        GifDrawable drawable = null;
        // If opening or decoding the asset throws IOException, the trace is printed and drawable
        // stays null, so setImageDrawable clears the view rather than showing a previous row's
        // GIF.
        try {
            drawable = new GifDrawable(context.getAssets().open(chatInformation.getImagePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifView.setImageDrawable(drawable);
        bindStatus(chatInformation);
    }
}
